/*
 * When the progress dialog is cancelled, this stops the activity's pending lookup task, clears the
 * pending item and task fields, and removes dialog 3.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/** Cancels the pending track info async task on dialog cancel. */
final class Audio83088CancelTaskListener implements DialogInterface.OnCancelListener {

    final Audio83088 audio;

    Audio83088CancelTaskListener(Audio83088 activity) {
        this.audio = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // A second cancel finds nothing to do, and so does a cancel after a callback has already
        // set pendingTask to null.
        if (audio.pendingTask != null) {
            audio.pendingTask.cancel(true);
            audio.pendingItem = null;
            audio.pendingTask = null;
            audio.removeDialog(3);
        }
    }
}
