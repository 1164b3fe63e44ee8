/*
 * When the track-info loading dialog is cancelled, stops any running lookup task, with
 * interruption allowed. It also clears the pending item and task references and removes the
 * dialog, and does nothing if no task is set.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class ServiceCancelTaskListener
    implements DialogInterface.OnCancelListener
{

    ServiceCancelTaskListener(Audio83053 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(Audio83053.GETTING_TRACK_INFO_DIALOG);
        }
    }

    final Audio83053 activity;
}
