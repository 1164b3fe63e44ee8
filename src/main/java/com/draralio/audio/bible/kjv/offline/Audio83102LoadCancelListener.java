package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the lookup and drops the pending item.
 */
final class Audio83102LoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio83102 activity;

    Audio83102LoadCancelListener(Audio83102 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
