/*
 * Clears the activity's showingTrackInfo flag when any button of a dialog using this listener is
 * pressed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button clears showingTrackInfo.
 */
final class Audio83102DismissClickListener implements DialogInterface.OnClickListener {

    final Audio83102 activity;

    Audio83102DismissClickListener(Audio83102 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so every button clears the flag.
        activity.showingTrackInfo = false;
    }
}
