/*
 * Resets the activity's showingTrackInfo flag when the dialog is cancelled, so the activity no
 * longer treats it as showing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class ClearFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio83070     activity;

    ClearFlagOnCancel( Audio83070 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onCancel( DialogInterface dialogInterface ) {
        activity.showingTrackInfo = false;
    }
}
