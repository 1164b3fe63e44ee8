/*
 * When its dialog is cancelled, stops a running infoTask with interruption, forgets the pending
 * item and the task, and removes dialog 3 so the next showDialog builds it anew. With no infoTask,
 * it does nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83091LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio83091 audio;

    Audio83091LoadCancelListener(Audio83091 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.pendingTrackItem = null;
            this.audio.infoTask = null;
            this.audio.removeDialog(3);
        }
    }
}
