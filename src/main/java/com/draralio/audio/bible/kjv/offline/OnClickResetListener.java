/*
 * Clears the owner's dialogActive flag on any dialog button, whatever which value is passed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class OnClickResetListener implements DialogInterface.OnClickListener {
    final Audio83065 owner;

    OnClickResetListener(Audio83065 owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.owner.dialogActive = false;
    }
}
