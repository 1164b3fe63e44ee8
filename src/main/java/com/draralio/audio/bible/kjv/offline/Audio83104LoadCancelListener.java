package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancels the running task when the dialog is cancelled.
 */
final class Audio83104LoadCancelListener implements DialogInterface.OnCancelListener {
    
    /**
     * Handle to the activity owning this call-back.
     */
    final Audio83104 audio;
    
    /**
     * Constructs the Audio83104LoadCancelListener.
     * 
     * @param activity The activity owning this call-back
     */
    Audio83104LoadCancelListener(final Audio83104 activity) {
        this.audio = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // This watches expandTask, not currentTask. With no task pending, the cancel does nothing
        // here.
        if (audio.expandTask != null) {
            // The task is cancelled with interruption allowed, then cleared, the pending item dropped and
            // DIALOG_PREPARE_TRACK_INFO removed.
            audio.expandTask.cancel(true);
            audio.expandTask = null;
            audio.pendingItem = null;            
            audio.removeDialog(Audio83104.DIALOG_PREPARE_TRACK_INFO);
        }
    }
}
