/*
 * Stops a pending Audio83052 track-info load when its dialog is cancelled. It cancels the task
 * with interruption allowed, clears the item and task, and removes the progress dialog. All of
 * this happens only while loadTask is non-null.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83052CancelTaskListener
    implements DialogInterface.OnCancelListener
{

    Audio83052CancelTaskListener(Audio83052 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(activity.loadTask != null)
        {
            activity.loadTask.cancel(true);
            activity.trackInfoItem = null;
            activity.loadTask = null;
            activity.removeDialog(Audio83052.DIALOG_GETTING_TRACK_INFO);
        }
    }

    final Audio83052 activity;
}
