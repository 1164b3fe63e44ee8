/*
 * On cancellation of the attached dialog, for example by the back key, resets infoDialogOpen to
 * false.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class StreamDismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio83076 player;

    StreamDismissCancelListener(Audio83076 player) {
        this.player = player;
    }

    @Override
    public void onCancel(DialogInterface d) {
        player.infoDialogOpen = false;
    }
}
