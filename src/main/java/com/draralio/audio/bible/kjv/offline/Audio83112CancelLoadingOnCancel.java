/*
 * When the loading dialog is cancelled, cancels the running track info task and clears the task
 * and pending item. It then removes dialog 3; if no task is set, it does nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83112CancelLoadingOnCancel implements DialogInterface.OnCancelListener
{
	final Audio83112 activity;
	
	Audio83112CancelLoadingOnCancel(Audio83112 audio)
	{
		activity = audio;
	}
	
	public void onCancel(DialogInterface dialog)
	{
		if (activity.infoTask != null)
		{
			activity.infoTask.cancel(true);
			activity.pendingInfoItem = null;
			activity.infoTask = null;
			activity.removeDialog(3);
		}
	}
}
