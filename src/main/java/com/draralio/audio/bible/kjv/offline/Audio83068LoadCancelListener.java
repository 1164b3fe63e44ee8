package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancels the running task when the dialog is cancelled.
 */
final class Audio83068LoadCancelListener implements DialogInterface.OnCancelListener {
    
    /**
     * Handle to the activity owning this call-back.
     */
    final Audio83068 audio;
    
    /**
     * Constructs the Audio83068LoadCancelListener.
     * 
     * @param activity The activity owning this call-back
     */
    Audio83068LoadCancelListener(final Audio83068 activity) {
        this.audio = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // This watches expandTask, not currentTask. With no task pending, the cancel does nothing
        // here.
        if (audio.expandTask != null) {
            // The task is cancelled with interruption allowed, then cleared, the pending item dropped and
            // dialog 3 removed.
            audio.expandTask.cancel(true);
            audio.expandTask = null;
            audio.pendingItem = null;            
            audio.removeDialog(Audio83068.DIALOG_PREPARE_TRACK_INFO);
        }
    }
}
