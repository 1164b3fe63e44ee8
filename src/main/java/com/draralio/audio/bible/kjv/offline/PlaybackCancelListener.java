package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
    PlaybackCancelListener(Audio83082 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Cancelling clears the flag, so showingTrackInfo tracks whether the dialog is showing.
        this.activity.showingTrackInfo = false;
    }

    final Audio83082 activity;
}
