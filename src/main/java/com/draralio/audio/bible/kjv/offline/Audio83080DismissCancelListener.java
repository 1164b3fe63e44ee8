/*
 * Clears the activity's song-info flag when the dialog this listener is set on is cancelled.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83080DismissCancelListener implements DialogInterface.OnCancelListener {
    private final Audio83080 audio;
    
    Audio83080DismissCancelListener(Audio83080 audio) {
        this.audio = audio;
    }
    
    public final void onCancel(DialogInterface dialog) {
        this.audio.songInfoVisible = false;
    }
}
