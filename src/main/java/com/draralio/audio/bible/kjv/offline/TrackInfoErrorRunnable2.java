package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

/**
 * Error runnable for track info retrieval.
 */
final class TrackInfoErrorRunnable2 implements Runnable {
    
    /** The activity to update. */
    final Audio83103 audio;
    
    /**
     * Constructs the TrackInfoErrorRunnable2.
     * 
     * @param activity The activity 
     */
    TrackInfoErrorRunnable2(final Audio83103 activity) {
        this.audio = activity;
    }

    /**
     * Processes the fact that metadata information could not be found.
     */
    @Override
    public void run() {
        // Dismiss dialog 3 before raising the toast. removeDialog also discards the managed
        // instance, so the next showDialog(3) builds it afresh.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();        
    }
}
