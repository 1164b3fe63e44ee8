/*
 * Replaces a pending info lookup with a plain display. Dialog 3 and the info task are cleared, the
 * fields are filled from the item alone and dialog 2 opens.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83093ShowInfoRunnable implements Runnable {
    final Audio83093 audio;
    final AudioItem item;

    Audio83093ShowInfoRunnable(Audio83093 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Opens dialog 2 with only the item's title and detail, all other info fields blank.
     */
    public final void run() {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.pendingTrackItem = null;
        audio.infoTitle = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoShoutcast = "";
        audio.infoDetail = item.getDescription();
        // Zero makes the later scrollTo start the info text at its top.
        audio.infoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
