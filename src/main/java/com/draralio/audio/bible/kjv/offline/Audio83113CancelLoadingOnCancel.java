/*
 * Cancels the running track info task when the loading dialog is cancelled. It clears
 * trackInfoItem and the task, then removes dialog 3; if no task is set, it does nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83113CancelLoadingOnCancel implements DialogInterface.OnCancelListener
{
	final Audio83113 activity;
	
	Audio83113CancelLoadingOnCancel(Audio83113 audio)
	{
		activity = audio;
	}
	
	public void onCancel(DialogInterface dialog) 
	{
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			activity.trackInfoItem = null;
			activity.trackInfoTask = null;
			activity.removeDialog(3);
		}
	}
}
