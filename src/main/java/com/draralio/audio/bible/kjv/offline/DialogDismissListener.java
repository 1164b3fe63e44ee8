/*
 * Clears dialogActive when a dialog is cancelled, such as by the back key. As an OnCancelListener,
 * it does not run on a plain dismiss.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
    final Audio83064 activity;

    DialogDismissListener(Audio83064 audio83064) {
        this.activity = audio83064;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.activity.dialogActive = false;
    }
}
