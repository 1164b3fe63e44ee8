/*
 * When the progress dialog is cancelled, interrupts any running syncTask, forgets it and
 * pendingItem, and removes DIALOG_GETTING_TRACK_INFO so it is rebuilt when next shown; with no
 * task, nothing changes.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83106TaskCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Audio83106 activity;

    Audio83106TaskCancelListener(Audio83106 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.syncTask != null) {
            activity.syncTask.cancel(true);
            activity.pendingItem = null;
            activity.syncTask = null;
            activity.removeDialog(Audio83106.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
