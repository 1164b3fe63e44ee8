package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running fetch and forgets its item.
 */
final class Audio83054LoadCancelListener implements DialogInterface.OnCancelListener
{
    final Audio83054 activity;

    Audio83054LoadCancelListener(Audio83054 activity)
    {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if (activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
