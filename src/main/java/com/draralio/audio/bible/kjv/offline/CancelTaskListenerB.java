package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class CancelTaskListenerB implements DialogInterface.OnCancelListener {
	final Audio83114 activity;
	
	CancelTaskListenerB(Audio83114 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(final DialogInterface dialog) {
		// With no task, cancelling does nothing, and dialog 3 is not removed here.
		if (activity.trackInfoTask != null) {
			// Passing true interrupts the worker thread if the task is running.
			activity.trackInfoTask.cancel(true);
			activity.pendingTrackItem = null;
			activity.trackInfoTask = null;
			activity.removeDialog(3);
		}
	}
}
