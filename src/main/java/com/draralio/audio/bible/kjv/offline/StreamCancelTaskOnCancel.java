/*
 * When the dialog is cancelled, this stops the activity's pending track-info task, if there is
 * one, and clears its item and task references before it removes dialog 3.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class StreamCancelTaskOnCancel implements DialogInterface.OnCancelListener {
	final Audio83062 activity;

	StreamCancelTaskOnCancel(Audio83062 audioPlayer) {
		activity = audioPlayer;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoItem = null;
			activity.trackInfoTask = null;
			activity.removeDialog(3);
		}
	}
}
