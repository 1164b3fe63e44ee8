package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
    final Audio83058 activity;


    PlayerDialogClickListener(Audio83058 activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button clears infoDialogShown; the button index is ignored, so all act alike.
        this.activity.infoDialogShown = false;
    }
}
