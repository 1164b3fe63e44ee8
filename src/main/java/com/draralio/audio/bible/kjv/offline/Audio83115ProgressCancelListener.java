/*
 * When a dialog is cancelled, cancels any running track-info task and clears the task, the pending
 * item and dialog 3; does nothing when no task exists.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83115ProgressCancelListener implements DialogInterface.OnCancelListener {

	final Audio83115 audio;

	Audio83115ProgressCancelListener(Audio83115 audio) {
		this.audio = audio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.pendingTrackItem = null;
			audio.trackInfoTask = null;
			audio.removeDialog(3);
		}
	}
}
