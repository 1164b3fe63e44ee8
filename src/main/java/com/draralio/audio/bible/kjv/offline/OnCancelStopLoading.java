package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class OnCancelStopLoading implements DialogInterface.OnCancelListener {

	final Audio83105 audio;

	OnCancelStopLoading(final Audio83105 audio) {
		this.audio = audio;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		// With no pending task nothing is reset, and DIALOG_GETTING_TRACK_INFO is not removed.
		if (audio.pendingTask != null) {
			// Cancel the task, reset the dialog, and close it
			audio.pendingTask.cancel(true);
			audio.pendingItem = null;
			audio.pendingTask = null;
			audio.removeDialog(Audio83105.DIALOG_GETTING_TRACK_INFO);
		}
	}
}
