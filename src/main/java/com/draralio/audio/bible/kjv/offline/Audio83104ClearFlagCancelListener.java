/*
 * Cancel listener that clears the activity's showingTrackInfo flag when its dialog is cancelled,
 * for example with the back key.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83104ClearFlagCancelListener implements DialogInterface.OnCancelListener {
    
    final Audio83104 audio;
    
    Audio83104ClearFlagCancelListener(final Audio83104 activity) {
        this.audio = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
