package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog clears showingTrackInfo, the same as its OK button.
 */
final class Audio83102DismissCancelListener implements DialogInterface.OnCancelListener {

    final Audio83102 activity;

    Audio83102DismissCancelListener(Audio83102 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
