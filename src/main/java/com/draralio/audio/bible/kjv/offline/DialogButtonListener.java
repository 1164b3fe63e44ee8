/*
 * Clears the activity's dialogActive flag when any dialog button is clicked; which button was
 * clicked is ignored.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class DialogButtonListener implements DialogInterface.OnClickListener {
    final Audio83064 activity;

    DialogButtonListener(Audio83064 audio83064) {
        this.activity = audio83064;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.dialogActive = false;
    }
}
