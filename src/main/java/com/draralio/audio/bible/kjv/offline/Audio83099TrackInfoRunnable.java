/*
 * Runnable that removes dialog 3, clears the task and pending item, fills the track-info fields
 * from the item alone with empty artist, album, year and stream text, resets the scroll to 0 and
 * opens dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

/** Default-state callback when no metadata is available. */
final class Audio83099TrackInfoRunnable implements Runnable {

    final Audio83099 audio;
    final AudioItem item;

    Audio83099TrackInfoRunnable(Audio83099 activity, AudioItem audioItem) {
        this.audio = activity;
        this.item = audioItem;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.pendingTrackInfoItem = null;

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
