/*
 * Handles cancelling the track-info progress dialog: a running fetch task is cancelled with
 * interruption, its item and task fields are cleared and INFO_PROGRESS is removed; with no task
 * nothing happens.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83082CancelLoadingListener implements DialogInterface.OnCancelListener {
    Audio83082CancelLoadingListener(Audio83082 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoItem = null;
            this.activity.trackInfoTask = null;
            this.activity.removeDialog(Audio83082.INFO_PROGRESS);
        }
    }

    final Audio83082 activity;
}
