package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled rather than closed with a
 * button.
 */
class Audio83087DismissFlagCancelListener
implements DialogInterface.OnCancelListener {
    final Audio83087 audio;
    
    Audio83087DismissFlagCancelListener(Audio83087 audio) {
        this.audio = audio;
    }
    
    public void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
