/*
 * When the loading dialog is cancelled, cancels the pending track-info task with interruption,
 * forgets the pending track and task, and removes the loading dialog.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83098LoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio83098 activity;

    Audio83098LoadCancelListener(Audio83098 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task nothing happens, not even the dialog removal.
        if (activity.pendingTrackTask != null) {
            activity.pendingTrackTask.cancel(true);
            activity.pendingTrack = null;
            activity.pendingTrackTask = null;
            activity.removeDialog(Audio83098.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
