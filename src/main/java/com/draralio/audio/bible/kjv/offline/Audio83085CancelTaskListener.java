/*
 * When its dialog is cancelled, cancels any pending track info task with interruption and clears
 * the pending item, the task reference and dialog 3.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83085CancelTaskListener implements DialogInterface.OnCancelListener {
    private final Audio83085 audio;

    Audio83085CancelTaskListener(final Audio83085 audio) {
        this.audio = audio;
    }

    public final void onCancel(final DialogInterface dialog) {
        // With no task pending nothing happens, so a second cancel does nothing.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }
}
