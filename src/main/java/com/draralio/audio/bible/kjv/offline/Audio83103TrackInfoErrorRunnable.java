package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

/**
 * Error runnable for track info retrieval.
 */
final class Audio83103TrackInfoErrorRunnable implements Runnable {
    
    /** The activity to update. */
    final Audio83103 audio;
    
    /**
     * Constructs the Audio83103TrackInfoErrorRunnable.
     * 
     * @param activity The activity 
     */
    Audio83103TrackInfoErrorRunnable(final Audio83103 activity) {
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
