package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/** Clears the track info flag when a dialog button is clicked. */
final class ClickFlagListener implements DialogInterface.OnClickListener {

    final Audio83088 audio;

    ClickFlagListener(Audio83088 activity) {
        this.audio = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Any button clears the flag, whatever the value of which.
        audio.showingTrackInfo = false;
    }
}
