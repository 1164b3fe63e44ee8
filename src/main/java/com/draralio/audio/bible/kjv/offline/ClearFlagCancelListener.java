package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears the displaying track info flag.
 */
final class ClearFlagCancelListener implements DialogInterface.OnCancelListener {
    
    /** The activity of interest. */
    final Audio83103 audio;
    
    /**
     * Constructs the ClearFlagCancelListener.
     * 
     * @param activity The activity of interest
     */
    ClearFlagCancelListener(final Audio83103 activity) {
        this.audio = activity;
    }

    /**
     * Clears the flag.
     * 
     * @param dialog The dialog of interest
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        // A cancel by back key or outside touch never reaches the click listener, so the flag has
        // to be cleared here as well.
        audio.showingTrackInfo = false;
    }
}
