package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancelling the dialog counts as closing track info.
 */
final class DismissOnCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio83081 activity;

    DismissOnCancelListener4(Audio83081 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
