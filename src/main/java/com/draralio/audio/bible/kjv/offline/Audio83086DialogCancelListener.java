/*
 * Cancels the activity's pending task when a dialog is cancelled, then clears the track-info item
 * and removes dialog 3.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

class Audio83086DialogCancelListener
implements DialogInterface.OnCancelListener {
    final Audio83086 audio;
    
    Audio83086DialogCancelListener(Audio83086 audio) {
        this.audio = audio;
    }
    
    public void onCancel(DialogInterface dlg) {
        // A second cancel finds pendingTask null and does nothing.
        if (this.audio.pendingTask != null) {
            this.audio.pendingTask.cancel(true);
            this.audio.trackInfoItem = null;
            this.audio.pendingTask = null;
            this.audio.removeDialog(3);
        }
    }
}
