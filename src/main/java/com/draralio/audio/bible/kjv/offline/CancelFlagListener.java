package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog is cancelled. */
final class CancelFlagListener implements DialogInterface.OnCancelListener {

    final Audio83088 audio;

    CancelFlagListener(Audio83088 activity) {
        this.audio = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Covers cancelling by back key or outside touch; button presses use ClickFlagListener.
        audio.showingTrackInfo = false;
    }
}
