/*
 * Cancelling the track info dialog clears the owner's showingTrackInfo flag, the same effect as
 * the dismiss click listener.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83085DismissCancelListener implements DialogInterface.OnCancelListener {
    private final Audio83085 audio;

    Audio83085DismissCancelListener(final Audio83085 audio) {
        this.audio = audio;
    }

    public final void onCancel(final DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
