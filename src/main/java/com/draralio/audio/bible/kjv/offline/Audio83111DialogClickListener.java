/*
 * Clears the host's showingTrackInfo flag on any dialog button press, whatever the which value.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83111DialogClickListener implements DialogInterface.OnClickListener {
	final Audio83111 host;

	Audio83111DialogClickListener(Audio83111 host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		host.showingTrackInfo = false;
	}
}
