/*
 * When a dialog that uses this listener is cancelled, for example with the back key, it clears the
 * activity's showingTrackInfo flag.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83071DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio83071     activity;

    Audio83071DismissCancelListener( Audio83071 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onCancel( DialogInterface dialogInterface ) {
        activity.showingTrackInfo = false;
    }
}
