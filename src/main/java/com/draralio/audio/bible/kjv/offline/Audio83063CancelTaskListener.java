/*
 * Cancels the owner's running track-info task when the progress dialog is cancelled. It also
 * clears the pending item and the task reference and removes that dialog. With no task running, it
 * does nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83063CancelTaskListener
    implements DialogInterface.OnCancelListener
{

    Audio83063CancelTaskListener(Audio83063 activity)
    {
        owner = activity;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if (owner.trackInfoTask != null)
        {
            owner.trackInfoTask.cancel(true);
            owner.pendingItem = null;
            owner.trackInfoTask = null;
            owner.removeDialog(Audio83063.DIALOG_PROGRESS);
        }
    }

    final Audio83063 owner;
}
