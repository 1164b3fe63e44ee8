package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

class DismissFlagCancelListener87
implements DialogInterface.OnCancelListener {
    final Audio83087 audio;
    
    DismissFlagCancelListener87(Audio83087 audio) {
        this.audio = audio;
    }
    
    /**
     * A back-button cancel must clear the flag, as a button click does.
     */
    public void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
