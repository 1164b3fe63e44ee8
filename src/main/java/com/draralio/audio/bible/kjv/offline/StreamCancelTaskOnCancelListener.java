/*
 * When the attached dialog is cancelled while a cacheTask exists, cancels it with interruption,
 * drops the pending track item and the task reference, and removes dialog 3; otherwise nothing
 * happens.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class StreamCancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio83076 player;

    StreamCancelTaskOnCancelListener(Audio83076 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface d) {
        if (player.cacheTask != null) {
            player.cacheTask.cancel(true);
            player.pendingTrackItem = null;
            player.cacheTask = null;
            player.removeDialog(3);
        }
    }
}
