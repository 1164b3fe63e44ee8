package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/**
 * Toggles element visibility.
 */
final class VisibilityToggleRunnable implements Runnable {
    
    /** The activity to handle. */
    final Audio83104 audio;
    
    /**
     * Constructs the VisibilityToggleRunnable.
     * 
     * @param activity The activity to handle
     */
    VisibilityToggleRunnable(final Audio83104 activity) {
        this.audio = activity;
    }

    /**
     * Toggles views into and out of view based upon the stopRequested
     * flag.
     */
    @Override
    public void run() {
        // Each run flips stopRequested, so repeated posts make the time view blink: shown when the
        // flag is true, hidden otherwise. Nothing changes while the view is null.
        if (audio.currentTimeView != null) {
            if (audio.stopRequested) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.stopRequested = !audio.stopRequested;            
        }        
    }
}
