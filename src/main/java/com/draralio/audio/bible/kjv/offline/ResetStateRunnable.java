package com.draralio.audio.bible.kjv.offline;

// Anonymous: Runnable for Audio83067
final class ResetStateRunnable
        implements Runnable {

    final Audio83067 audio;
    final AudioItem item;

    ResetStateRunnable(
            final Audio83067 activity,
            final AudioItem audioItem) {

        audio = activity;
        item = audioItem;
    }

    /**
     * Shows dialog 2 with only name and details, every other info field blanked. Here the info task is cleared
     * before the fields are filled.
     */
    @Override
    public final void run() {

        audio.removeDialog(Audio83067.DIALOG_PREPARE_TRACK_INFO);
        audio.pendingItem = null;
        audio.infoTask = null;

        audio.infoName = item.getTitle();
        audio.infoYear = "";
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoStreamStatus = "";
        audio.infoDetails = item.getDescription();

        audio.infoScrollY = 0;
        audio.infoDialogShown = true;
        audio.showDialog(Audio83067.DIALOG_TRACK_INFO);

    }  // run

}  // ResetStateRunnable
