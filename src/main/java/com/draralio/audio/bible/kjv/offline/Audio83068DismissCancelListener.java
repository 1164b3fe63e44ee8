/*
 * Clears the activity's infoDialogShown flag when the dialog it listens to is cancelled; it pairs
 * with the click listener, which does the same on a button press.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83068DismissCancelListener implements DialogInterface.OnCancelListener {
    
    final Audio83068 audio;
    
    Audio83068DismissCancelListener(final Audio83068 activity) {
        this.audio = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        audio.infoDialogShown = false;
    }
}
