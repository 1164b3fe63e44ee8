package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * On cancel, clears infoDialogOpen so the flag matches what is on screen.
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final AudioPlayerActivity player;

    DismissCancelListener(AudioPlayerActivity p) {
        this.player = p;
    }

    @Override
    public void onCancel(DialogInterface d) {
        player.infoDialogOpen = false;
    }
}
