/*
 * Runnable that opens the track info dialog with only the item's title and description. It first
 * closes dialog 3 and clears the pending task and item, then blanks the artist, album, year and
 * stream fields, resets the scroll and sets showingTrackInfo before showing dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

final class ErrorNotifier implements Runnable {
    final Audio83115 audio;
    final AudioItem item;

    ErrorNotifier(Audio83115 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.pendingTrackItem = null;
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
