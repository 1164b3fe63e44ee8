/*
 * Clears the owner's dialogActive flag when a dialog is cancelled, for example by Back, so the
 * flag resets without a button press.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class OnCancelResetListener implements DialogInterface.OnCancelListener {
    final Audio83065 owner;

    OnCancelResetListener(Audio83065 owner) {
        this.owner = owner;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.owner.dialogActive = false;
    }
}
