/*
 * Cancelling the dialog also cancels Audio83058's pending info task, clears its pending item and
 * removes the progress dialog.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class PlayerDialogCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio83058 activity;


    PlayerDialogCancelTaskListener(Audio83058 activity) {
        this.activity = activity;
    }


    public void onCancel(DialogInterface dialog) {
        // Does nothing when no task is pending, as after TrackInfoUpdater has run.
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);


            this.activity.gettingTrackInfoItem = null;


            // Nulling after cancel makes a repeated cancel event a no-op.
            this.activity.infoTask = null;

            this.activity.removeDialog(Audio83058.DIALOG_TRACK_INFO_PROGRESS);
        }
    }
}
