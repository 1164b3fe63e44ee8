package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example by the back key.
 */
final class Audio83106ClearFlagOnCancel implements android.content.DialogInterface.OnCancelListener {
    final Audio83106 activity;

    Audio83106ClearFlagOnCancel(Audio83106 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
