/*
 * Clears infoDialogOpen when any button of the attached dialog is clicked, whatever the which
 * value, so the info dialog counts as closed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio83075 player;

    ClearFlagOnClickListener(Audio83075 player) {
        this.player = player;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        player.infoDialogOpen = false;
    }
}
