package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * When the dialog is cancelled and a task is pending, this cancels the task with interruption,
 * drops the pending item, hides the progress indicator and removes dialog 3.
 */
class Audio83087DialogCancelListener
implements DialogInterface.OnCancelListener {
    final Audio83087 audio;
    
    Audio83087DialogCancelListener(Audio83087 audio) {
        this.audio = audio;
    }
    
    public void onCancel(DialogInterface dlg) {
        // With no pending task, cancelling leaves all state untouched.
        if (this.audio.pendingTask != null) {
            this.audio.pendingTask.cancel(true);
            this.audio.pendingItem = null;
            this.audio.hideProgressIndicator();
            this.audio.removeDialog(3);
        }
    }
}
