package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears Audio83072's showingTrackInfo when any button of its dialog is pressed, which complements
 * the cancel listener for closing by button.
 */
final class LegacyDismissClickListener implements DialogInterface.OnClickListener {
    final Audio83072 activity;

    LegacyDismissClickListener(Audio83072 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
