/*
 * When the track-info loading dialog is cancelled, interrupts the running trackInfoTask and drops
 * the pending item and the task. It then removes dialog 3 so the dialog is rebuilt when next
 * shown; with no task running, a cancel changes nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83074LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio83074 activity;

    Audio83074LoadCancelListener(Audio83074 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.pendingInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
