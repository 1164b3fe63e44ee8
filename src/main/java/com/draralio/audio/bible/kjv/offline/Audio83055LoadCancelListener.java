package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running fetch and forgets its item.
 */
final class Audio83055LoadCancelListener implements DialogInterface.OnCancelListener
{
    final Audio83055 activity;

    Audio83055LoadCancelListener(Audio83055 activity)
    {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if (activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
