/*
 * When the dialog is cancelled while Audio83090 has a track-info task, the task is interrupted,
 * its pending item cleared and dialog 3 removed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements android.content.DialogInterface.OnCancelListener { CancelTaskDialogListener(Audio83090 activity) { this.activity = activity; } final Audio83090 activity;
/**
     * Handle dialog cancel
     */
@Override
public final void onCancel(final DialogInterface dialog) {
        // With no task running, cancelling does nothing.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.pendingTrackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
