/*
 * Runnable that opens the track info dialog 2 for an item using only its title and description,
 * closing loading dialog 3 and clearing the request state on the Audio83110 host.
 */
package com.draralio.audio.bible.kjv.offline;

final class RemoteTrackInfoRunnable implements Runnable {
    final Audio83110 audio;
    final AudioItem item;

    RemoteTrackInfoRunnable(final Audio83110 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    // Show the track info dialog without extra metadata
    @Override
    public final void run() {
        // Loading dialog and request references are cleared first, so a later cancel of dialog 3
        // finds no task to stop.
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked so no values from a previous track remain.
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
