/*
 * When the loading dialog is cancelled, stops the pending load. It cancels loadTask, clears the
 * pending item and the task, and removes the loading dialog. With no task running, it does
 * nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

class CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{
 
	Audio83051 audio;
	
    CancelTaskListener(Audio83051 audio)
	{		
		this.audio = audio;
    }

    public void onCancel(DialogInterface dialog)
    {
        if(audio.loadTask != null)
        {
            audio.loadTask.cancel(true);
            audio.trackInfoItem = null;
            audio.loadTask = null;
            audio.removeDialog(Audio83051.DIALOG_GETTING_TRACK_INFO);
        }
    }


}
