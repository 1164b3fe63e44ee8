/*
 * Cancelling the dialog interrupts the running track-info task, forgets it and the pending item,
 * and removes dialog 3; it does nothing when no task is running.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83077CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio83077 activity;

    Audio83077CancelTaskListener(Audio83077 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);

            activity.pendingTrackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
