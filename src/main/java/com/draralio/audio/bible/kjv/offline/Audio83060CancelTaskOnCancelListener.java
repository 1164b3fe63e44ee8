/*
 * When a dialog is cancelled, stops any pending track-info task with interruption, clears the
 * pending item and task, and removes dialog 3.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83060CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
	/** Reference to main activity. */
	final Audio83060 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param a Reference to main activity.
	 */
	Audio83060CancelTaskOnCancelListener(Audio83060 a) {
		activity = a;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no pending task nothing happens, so a second cancel does nothing.
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoItem = null;
			activity.trackInfoTask = null;
			activity.removeDialog(3);
		}
	}
}
