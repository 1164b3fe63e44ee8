/*
 * When the dialog is cancelled and Audio83107 has a syncTask, cancels it with interruption, then
 * calls refreshDisplay and dismissInfo and removes dialog 3; with no task, cancelling does
 * nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83107TaskCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Audio83107 activity;

    Audio83107TaskCancelListener(Audio83107 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.syncTask != null) {
            activity.syncTask.cancel(true);
            Audio83107.refreshDisplay(activity);
            Audio83107.dismissInfo(activity);
            activity.removeDialog(3);
        }
    }
}
