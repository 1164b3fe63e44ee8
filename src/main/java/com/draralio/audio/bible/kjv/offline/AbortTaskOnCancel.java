package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

// Cancels the pending task when the dialog is canceled.
final class AbortTaskOnCancel implements DialogInterface.OnCancelListener {
    /**
     * The owner supplies the pending task and the track info state to reset.
     */
    AbortTaskOnCancel(final Audio83083 instance) {
        owner = instance;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Does nothing when no task is pending, so the dialog state is left untouched.
        if (owner.expandTask != null) {
            // Passing true interrupts the task if it is already running.
            owner.expandTask.cancel(true);
            owner.expandTask = null;
            owner.pendingItem = null;
            owner.removeDialog(Audio83083.DIALOG_PREPARE_TRACK_INFO);
        }
    }

    private final Audio83083 owner;
}
