package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancelling interrupts the running cacheTask, resets the info state and closes dialog 3.
 */
final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final AudioPlayerActivity player;

    CancelTaskOnCancelListener(AudioPlayerActivity p) {
        this.player = p;
    }

    @Override
    public void onCancel(DialogInterface d) {
        // When there is no task, cancel does nothing, so dialog 3 is not removed here.
        if (player.cacheTask != null) {
            player.cacheTask.cancel(true);
            AudioPlayerActivity.updateInfoPanel(player);
            AudioPlayerActivity.clearInfoState(player);
            player.removeDialog(3);
        }
    }
}
