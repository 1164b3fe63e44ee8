package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
    final Audio83058 activity;


    PlayerDialogClickListener(Audio83058 paramAudio83058) {
        this.activity = paramAudio83058;
    }


    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // Any button clears infoDialogShown. paramInt is ignored, so every button acts alike.
        this.activity.infoDialogShown = false;
    }
}
