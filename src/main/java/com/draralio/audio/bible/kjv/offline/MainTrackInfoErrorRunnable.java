package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

/**
 * Makes sure display objects are cleaned up in the main UI
 * thread when raising an error message.
 */
final class MainTrackInfoErrorRunnable implements Runnable {
    
    /** The activity to handle. */
    final Audio83104 audio;
    
    /**
     * Constructs the MainTrackInfoErrorRunnable.
     * 
     * @param activity The activity to handle
     */
    MainTrackInfoErrorRunnable(final Audio83104 activity) {
        this.audio = activity;
    }

    /**
     * Shows a toast message on failure.
     */
    @Override
    public void run() {
        // DIALOG_PREPARE_TRACK_INFO is removed first, so the error toast appears with no dialog left open. The
        // toast uses the activity as its context.
        audio.removeDialog(Audio83104.DIALOG_PREPARE_TRACK_INFO);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();        
    }
}
