/*
 * Clears Audio83058's infoDialogShown when the dialog is cancelled, for example by the back key,
 * keeping the flag in step with the dialog.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class PlayerDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio83058 activity;


    PlayerDialogCancelListener(Audio83058 activity) {
        this.activity = activity;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.infoDialogShown = false;
    }
}
