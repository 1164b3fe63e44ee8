/*
 * Cancelling the track-info progress dialog stops Audio83057's running lookup task with
 * interruption allowed, drops its pending item and task reference, and removes the dialog; with no
 * task it does nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class CancelTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio83057 activity;

    CancelTaskCancelListener(Audio83057 audio83057) {
        activity = audio83057;
    }

    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.pendingTrackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(Audio83057.DIALOG_PREPARING_TRACK_INFO_TASK);
        }
    }
}
