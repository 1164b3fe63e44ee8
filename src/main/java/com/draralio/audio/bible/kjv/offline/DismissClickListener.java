package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when any button of its dialog is pressed; together with
 * DismissCancelListener it covers both ways of closing the dialog.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    final Audio83073 activity;

    DismissClickListener(Audio83073 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
