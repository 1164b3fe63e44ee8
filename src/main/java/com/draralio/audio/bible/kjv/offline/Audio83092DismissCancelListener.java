/*
 * Resets showingTrackInfo to false when the attached dialog is cancelled, for instance with the
 * back key, so the flag does not outlive the dialog.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83092DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio83092 audio;

    Audio83092DismissCancelListener(Audio83092 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
