/*
 * When the dialog is cancelled, cancels the track-info task, drops the pending item, hides the
 * spinner and removes dialog 3.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83100LoadCancelListener implements DialogInterface.OnCancelListener {
	final Audio83100 audio;
	
	Audio83100LoadCancelListener(Audio83100 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		// With no task, nothing is cleared.
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.pendingTrackInfoItem = null;
			audio.hideProgressSpinner();
			audio.removeDialog(3);
		}
	}
}
