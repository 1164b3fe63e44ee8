package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class StreamDialogClickListener implements DialogInterface.OnClickListener {
    final Audio83059 activity;


    StreamDialogClickListener(Audio83059 paramAudio83059) {
        this.activity = paramAudio83059;
    }


    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // Any button clears infoDialogShown. paramInt is ignored, so every button acts alike.
        this.activity.infoDialogShown = false;
    }
}
