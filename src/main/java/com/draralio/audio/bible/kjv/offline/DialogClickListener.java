/*
 * Clears the track-info flag when any dialog button is pressed; which button was pressed is
 * ignored, so every button has the same effect.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

    final Audio83097 activity;

    DialogClickListener(Audio83097 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
