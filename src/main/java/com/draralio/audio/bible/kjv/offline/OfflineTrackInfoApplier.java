/*
 * Opens the info dialog for one item using only its title and description. It removes
 * INFO_PROGRESS, clears the pending task and item, blanks artist, album, year and shoutcast,
 * resets the scroll offset, marks the dialog showing and shows INFO_DIALOG.
 */
package com.draralio.audio.bible.kjv.offline;

final class OfflineTrackInfoApplier implements Runnable {
    OfflineTrackInfoApplier(Audio83082 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        this.activity.removeDialog(Audio83082.INFO_PROGRESS);
        this.activity.trackInfoTask = null;
        // Here the pending item is cleared before the fields are filled, unlike the metadata callback.
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        // showingTrackInfo is set before showDialog, so the flag is already true when the dialog
        // is created.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio83082.INFO_DIALOG);
    }

    final Audio83082 activity;
    final AudioItem item;
}
