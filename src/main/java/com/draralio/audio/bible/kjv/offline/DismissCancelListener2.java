package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
    private final Audio83080 audio;
    
    DismissCancelListener2(Audio83080 audio) {
        this.audio = audio;
    }
    
    /**
     * Clears the flag when the dialog is cancelled by back or an outside touch.
     */
    public final void onCancel(DialogInterface dialog) {
        this.audio.songInfoVisible = false;
    }
}
