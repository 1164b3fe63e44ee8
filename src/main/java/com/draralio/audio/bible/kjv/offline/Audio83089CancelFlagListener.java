package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog is cancelled. */
final class Audio83089CancelFlagListener implements DialogInterface.OnCancelListener {

    final Audio83089 audio;

    Audio83089CancelFlagListener(Audio83089 activity) {
        this.audio = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Covers cancelling by back key or outside touch; button presses are handled separately.
        audio.showingTrackInfo = false;
    }
}
