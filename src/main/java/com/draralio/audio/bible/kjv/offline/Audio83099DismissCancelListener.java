package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/** Clears the track info flag when the dialog is cancelled. */
final class Audio83099DismissCancelListener implements DialogInterface.OnCancelListener {

    final Audio83099 audio;

    Audio83099DismissCancelListener(Audio83099 activity) {
        this.audio = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Covers cancelling by back key or outside touch; button presses are handled separately.
        audio.showingTrackInfo = false;
    }
}
