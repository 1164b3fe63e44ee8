package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example by the back key.
 */
final class ClearFlagOnCancel83106 implements android.content.DialogInterface.OnCancelListener {
    final Audio83106 activity;

    ClearFlagOnCancel83106(Audio83106 audio83106) {
        activity = audio83106;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }
}
