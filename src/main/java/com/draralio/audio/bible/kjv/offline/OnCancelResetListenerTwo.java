package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears the owner's flag that track info is showing.
 */
final class OnCancelResetListenerTwo implements DialogInterface.OnCancelListener {
    final Audio83066 owner;

    OnCancelResetListenerTwo(Audio83066 owner) {
        this.owner = owner;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.owner.showingTrackInfo = false;
    }
}
