package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears the displaying track info flag.
 */
final class ClearFlagClickListener implements DialogInterface.OnClickListener {
    
    /** The activity of interest. */
    final Audio83103 audio;
    
    /**
     * Initializes the ClearFlagClickListener.
     * 
     * @param activity The activity of interest
     */
    ClearFlagClickListener(final Audio83103 activity) {
        this.audio = activity;
    }

    /**
     * Clears the displaying track info flag.
     * 
     * @param dialog The dialog of interest
     * @param which The button of interest
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Any button clears the flag and which is ignored. A cancel without a button press does
        // not reach this listener, so cancel needs its own handler.
        audio.showingTrackInfo = false;
    }
}
