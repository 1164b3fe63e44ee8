/*
 * For Audio83085, removes dialog 3, clears the track-info task and item, and fills the title and
 * description from the item alone, leaving artist, album, year and shoutcast empty. It then shows
 * dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

final class TrackSetupRunnable implements Runnable {
    private final Audio83085 audio;
    private final AudioItem item;

    TrackSetupRunnable(final Audio83085 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoShoutcast = "";
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll position is reset to 0, the top, for each newly shown track.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
