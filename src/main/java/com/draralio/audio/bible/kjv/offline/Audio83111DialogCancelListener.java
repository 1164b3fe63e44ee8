/*
 * Clears the host's showingTrackInfo flag when the dialog it is attached to is cancelled, matching
 * the click listener.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83111DialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio83111 host;

	Audio83111DialogCancelListener(Audio83111 host) {
		this.host = host;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		host.showingTrackInfo = false;
	}
}
