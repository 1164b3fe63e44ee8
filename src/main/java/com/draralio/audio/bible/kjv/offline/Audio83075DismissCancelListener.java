/*
 * Clears the player's infoDialogOpen flag when the dialog it is attached to is cancelled, for
 * example by the back key.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83075DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio83075 player;

    Audio83075DismissCancelListener(Audio83075 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface d) {
        player.infoDialogOpen = false;
    }
}
