/*
 * When the attached dialog is cancelled while a cacheTask exists, cancels that task with
 * interruption, refreshes the info panel, clears the info state and removes dialog 3; with no task
 * it does nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83075LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio83075 player;

    Audio83075LoadCancelListener(Audio83075 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface d) {
        if (player.cacheTask != null) {
            player.cacheTask.cancel(true);
            Audio83075.updateInfoPanel(player);
            Audio83075.clearInfoState(player);
            player.removeDialog(3);
        }
    }
}
