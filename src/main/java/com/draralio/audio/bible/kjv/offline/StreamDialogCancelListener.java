package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class StreamDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio83059 activity;


    StreamDialogCancelListener(Audio83059 paramAudio83059) {
        this.activity = paramAudio83059;
    }


    public void onCancel(DialogInterface paramDialogInterface) {
        // Cancelling clears infoDialogShown, the same as the button path in
        // StreamDialogClickListener.
        this.activity.infoDialogShown = false;
    }
}
