package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when any dialog button is clicked. The which argument is ignored, so
 * every button has the same effect.
 */
class Audio83087DismissFlagClickListener
implements DialogInterface.OnClickListener {
    final Audio83087 audio;
    
    Audio83087DismissFlagClickListener(Audio83087 audio) {
        this.audio = audio;
    }
    
    public void onClick(DialogInterface dlg, int which) {
        this.audio.showingTrackInfo = false;
    }
}
