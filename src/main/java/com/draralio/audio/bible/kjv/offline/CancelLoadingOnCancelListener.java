/*
 * Handles cancelling a dialog on Audio83081 by stopping any running track info load, dropping its
 * pending item and removing the loading dialog.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class CancelLoadingOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio83081 activity;

    CancelLoadingOnCancelListener(Audio83081 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no load running, cancelling does nothing.
        if (this.activity.infoLoadTask != null) {
            this.activity.infoLoadTask.cancel(true);
            this.activity.pendingTrackInfoItem = null;
            this.activity.infoLoadTask = null;
            // removeDialog drops the managed dialog, so the next showDialog rebuilds it.
            this.activity.removeDialog(Audio83081.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
