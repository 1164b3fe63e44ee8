/*
 * On dialog cancel, cancels Audio83092's running info task, clears pendingTrackItem and infoTask
 * and removes dialog 3; with no info task it does nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83092CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio83092 audio;

    Audio83092CancelTaskOnCancelListener(Audio83092 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface inDialog) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.pendingTrackItem = null;
            audio.infoTask = null;
            audio.removeDialog(3);
        }
    }
}
