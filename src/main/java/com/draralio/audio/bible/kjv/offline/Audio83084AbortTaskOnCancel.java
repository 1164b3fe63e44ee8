package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

// Cancels the pending task when the dialog is canceled.
final class Audio83084AbortTaskOnCancel implements DialogInterface.OnCancelListener {
    /**
     * The owner supplies the pending task and the track info state to reset.
     */
    Audio83084AbortTaskOnCancel(final Audio83084 instance) {
        owner = instance;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Does nothing when no task is pending.
        if (owner.expandTask != null) {
            // true interrupts the running task.
            owner.expandTask.cancel(true);
            owner.trackInfoItem = null;
            owner.expandTask = null;
            owner.removeDialog(3);
        }
    }

    private final Audio83084 owner;
}
