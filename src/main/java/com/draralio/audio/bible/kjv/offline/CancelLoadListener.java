/*
 * When the loading dialog is cancelled, this cancels the running load task with interruption,
 * clears the getting-info and load-task state, and removes dialog 3. If no task exists, it does
 * nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio83073 activity;

    CancelLoadListener(Audio83073 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            Audio83073.clearGettingTrackInfo(activity);
            Audio83073.clearLoadTask(activity);
            activity.removeDialog(3);
        }
    }
}
