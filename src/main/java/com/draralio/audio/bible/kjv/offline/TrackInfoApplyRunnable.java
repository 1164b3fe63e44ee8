/*
 * Completes a track info load on Audio83081: clears the loading state, fills the track info fields
 * from the item and opens the info dialog.
 */
package com.draralio.audio.bible.kjv.offline;

final class TrackInfoApplyRunnable implements Runnable {
    final Audio83081 audio;
    final AudioItem item;

    TrackInfoApplyRunnable(Audio83081 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        // Clearing infoLoadTask makes CancelLoadingOnCancelListener a no-op from here on.
        this.audio.removeDialog(Audio83081.DIALOG_GETTING_TRACK_INFO);
        this.audio.infoLoadTask = null;
        this.audio.pendingTrackInfoItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // Fields the item does not supply are blanked so values from an earlier track do not carry
        // over.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // New info starts scrolled to the top.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(Audio83081.DIALOG_TRACK_INFO);
    }
}
