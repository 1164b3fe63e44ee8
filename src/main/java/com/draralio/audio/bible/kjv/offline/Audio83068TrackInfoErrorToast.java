package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

/**
 * Makes sure display objects are cleaned up in the main UI
 * thread when raising an error message.
 */
final class Audio83068TrackInfoErrorToast implements Runnable {
    
    /** The activity to handle. */
    final Audio83068 audio;
    
    /**
     * Constructs the Audio83068TrackInfoErrorToast.
     * 
     * @param activity The activity to handle
     */
    Audio83068TrackInfoErrorToast(final Audio83068 activity) {
        this.audio = activity;
    }

    /**
     * Shows a toast message on failure.
     */
    @Override
    public void run() {
        // Dialog 3 is removed first, so the error toast appears with no dialog left open. The
        // toast uses the activity as its context.
        audio.removeDialog(Audio83068.DIALOG_PREPARE_TRACK_INFO);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();        
    }
}
