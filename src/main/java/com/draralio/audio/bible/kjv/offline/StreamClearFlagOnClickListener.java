/*
 * Marks the info dialog as closed by clearing infoDialogOpen on any button click of the dialog it
 * is attached to.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class StreamClearFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio83076 player;

    StreamClearFlagOnClickListener(Audio83076 player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        player.infoDialogOpen = false;
    }
}
