/*
 * Dialog click handler that hides the song info on its Audio83080 by clearing songInfoVisible,
 * whichever button was pressed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83080DismissClickListener implements DialogInterface.OnClickListener {
    private final Audio83080 audio;
    
    Audio83080DismissClickListener(Audio83080 audio) {
        this.audio = audio;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.songInfoVisible = false;
    }
}
