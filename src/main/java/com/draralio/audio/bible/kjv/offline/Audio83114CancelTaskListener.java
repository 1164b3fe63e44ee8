/*
 * Cancels the activity's running track-info task when a dialog is cancelled, and clears the task,
 * the pending item and dialog 3 together.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83114CancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio83114 activity;
	
	Audio83114CancelTaskListener(Audio83114 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(final DialogInterface dialog) {
		// With no task running, a second cancel or a cancel after the task has finished does
		// nothing.
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.pendingTrackItem = null;
			activity.trackInfoTask = null;
			activity.removeDialog(3);
		}
	}
}
