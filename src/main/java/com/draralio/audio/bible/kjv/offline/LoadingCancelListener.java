/*
 * When a dialog is cancelled, stops any running track-info task on Audio83078, forgets the pending
 * item and the task, and removes dialog 3.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class LoadingCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    LoadingCancelListener(Audio83078 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no task in flight, cancelling leaves the fields and the dialogs untouched.
        if(audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.pendingTrackInfoItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }

    final Audio83078 audio;
}
