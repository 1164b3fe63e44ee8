/*
 * Clears the activity's infoDialogOpen flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class OnlineCancelListener implements DialogInterface.OnCancelListener {
    OnlineCancelListener(Audio83083 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.infoDialogOpen = false;
    }

    final Audio83083 activity;
}
