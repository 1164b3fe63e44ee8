/*
 * Cancel handler for a dialog on Audio83066 that only clears the owner's showingTrackInfo flag;
 * nothing else is changed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83066OnCancelResetListener implements DialogInterface.OnCancelListener {
    final Audio83066 owner;

    Audio83066OnCancelResetListener(Audio83066 owner) {
        this.owner = owner;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.owner.showingTrackInfo = false;
    }
}
