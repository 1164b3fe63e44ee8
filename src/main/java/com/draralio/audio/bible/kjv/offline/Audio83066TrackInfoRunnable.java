/*
 * Shows track info built from the item alone: it closes the progress dialog, clears the pending
 * loader and item, and fills title and description. It also blanks the tag and stream fields,
 * resets the scroll to 0 and opens the info dialog.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83066TrackInfoRunnable implements Runnable {
    final Audio83066 owner;
    final AudioItem item;

    Audio83066TrackInfoRunnable(Audio83066 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void run() {
        this.owner.removeDialog(Audio83066.DIALOG_TRACK_INFO_PROGRESS);
        this.owner.trackInfoLoader = null;
        this.owner.gettingTrackInfoItem = null;
        this.owner.trackInfoTitle = this.item.getTitle();
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDescription();
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(Audio83066.DIALOG_TRACK_INFO);
    }
}
