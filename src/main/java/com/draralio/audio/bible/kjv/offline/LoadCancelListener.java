package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancels the running task when the dialog is cancelled.
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {
    
    /** The activity of interest. */
    final Audio83103 audio;
    
    /**
     * Constructs the LoadCancelListener.
     * 
     * @param activity The activity of interest
     */
    LoadCancelListener(final Audio83103 activity) {
        this.audio = activity;
    }

    /**
     * Cancels the running task and removes the progress dialog.
     * 
     * @param dialog The dialog of interest
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        // With no current task this does nothing.
        if (audio.currentTask != null) {
            // The task is cancelled with interruption allowed. The activity then clears it,
            // drops the pending item and removes dialog 3.
            audio.currentTask.cancel(true);
            audio.currentTask = null;
            audio.pendingItem = null;            
            audio.removeDialog(3);
        }
    }
}
