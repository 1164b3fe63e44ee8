/*
 * Clears the activity's infoDialogShown flag whenever any dialog button is pressed; the which
 * argument is ignored, so every button acts alike.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83068DismissClickListener implements DialogInterface.OnClickListener {
    
    final Audio83068 audio;
    
    Audio83068DismissClickListener(final Audio83068 activity) {
        this.audio = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        audio.infoDialogShown = false;
    }
}
