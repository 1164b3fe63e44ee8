/*
 * Sets the activity's showingTrackInfo flag back to false when the dialog it is registered on is
 * cancelled.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83098DismissCancelListener implements DialogInterface.OnCancelListener {

    final Audio83098 activity;

    Audio83098DismissCancelListener(Audio83098 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
