/*
 * Resets the activity's showingTrackInfo flag when the dialog is cancelled, so the activity no
 * longer treats the dialog as showing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class PlayerClearFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio83069     activity;

    PlayerClearFlagOnCancel( Audio83069 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onCancel( DialogInterface dialogInterface ) {
        activity.showingTrackInfo = false;
    }
}
