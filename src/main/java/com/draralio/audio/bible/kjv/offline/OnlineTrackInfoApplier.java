package com.draralio.audio.bible.kjv.offline;

/**
 * Opens the info dialog with only the title and description, leaving every metadata field blank.
 */
final class OnlineTrackInfoApplier implements Runnable {
    OnlineTrackInfoApplier(Audio83083 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        this.activity.removeDialog(Audio83083.DIALOG_PREPARE_TRACK_INFO);
        this.activity.pendingItem = null;
        // Here the task is dropped before the fields are filled, unlike the metadata callback.
        this.activity.expandTask = null;
        this.activity.infoTitle = this.item.getTitle();
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoDetails = "";
        this.activity.infoFooter = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.infoDialogOpen = true;
        this.activity.showDialog(Audio83083.DIALOG_TRACK_INFO);
    }

    final Audio83083 activity;
    final AudioItem item;
}
