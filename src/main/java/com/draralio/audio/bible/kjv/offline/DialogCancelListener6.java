package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class DialogCancelListener6 implements DialogInterface.OnCancelListener {
    final Audio83074 activity;

    DialogCancelListener6(Audio83074 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog clears the flag, as a button click does.
        activity.showingTrackInfo = false;
    }
}
