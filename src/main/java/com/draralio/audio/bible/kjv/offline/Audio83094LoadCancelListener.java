/*
 * When the user cancels the progress dialog, this stops the running fetch, forgets the pending
 * item and discards the dialog.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/** Cancels Audio83094's running track info task when its progress dialog is cancelled. */
final class Audio83094LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio83094 audioActivity;

    Audio83094LoadCancelListener(Audio83094 audioActivity) {
        this.audioActivity = audioActivity;
    }

    public final void onCancel(DialogInterface dialog) {
        // If no task is running, nothing is touched, so a cancel that arrives after the fetch
        // finished changes nothing.
        if (audioActivity.infoTask != null) {
            audioActivity.infoTask.cancel(true);
            audioActivity.pendingTrackItem = null;
            audioActivity.infoTask = null;
            // removeDialog is used rather than dismiss, so the next showDialog rebuilds the dialog
            // through onCreateDialog.
            audioActivity.removeDialog(Audio83094.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
