/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled, for example
 * with the back key, so the flag does not stay true after the dialog is gone.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83091DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio83091 audio;

    Audio83091DismissCancelListener(Audio83091 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
