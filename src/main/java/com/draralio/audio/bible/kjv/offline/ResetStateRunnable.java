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
     * Shows dialog 2 with only name and details, every other info field blanked. Here access$5100
     * runs before the fields are filled.
     */
    @Override
    public final void run() {

        audio.removeDialog(3);
        Audio83067.access$4400(audio);
        Audio83067.access$5100(audio);

        audio.infoName = item.getName();
        audio.infoTitle = "";
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoStreamStatus = "";
        audio.infoDetails = item.getDetails();

        Audio83067.access$4800(audio);
        audio.infoDialogShown = true;
        audio.showDialog(2);

    }  // run

}  // ResetStateRunnable
