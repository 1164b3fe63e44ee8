/*
 * Dialog button listener that marks the activity as no longer showing track info.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83074DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The activity whose showingTrackInfo flag each click resets; it is set once in the
     * constructor.
     */
    final Audio83074 activity;

    Audio83074DialogClickListener(Audio83074 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, whatever value `which` has.
        activity.showingTrackInfo = false;
    }
}
