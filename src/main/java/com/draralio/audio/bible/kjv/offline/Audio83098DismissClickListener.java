/*
 * Sets the activity's showingTrackInfo flag back to false when any button of the dialog it is
 * registered on is clicked.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83098DismissClickListener implements DialogInterface.OnClickListener {

    final Audio83098 activity;

    Audio83098DismissClickListener(Audio83098 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
