/*
 * When the loading dialog is cancelled, stops a running info task with interruption, clears both
 * loading markers and removes dialog 3; with no task, nothing happens.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83111TaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio83111 host;

	Audio83111TaskCancelListener(Audio83111 host) {
		this.host = host;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (host.infoTask != null) {
			host.infoTask.cancel(true);
			Audio83111.clearGettingTrackInfo(host);
			Audio83111.clearLoadTask(host);
			host.removeDialog(3);
		}
	}
}
