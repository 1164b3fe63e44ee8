/*
 * Clicking the track info dialog's button clears showingTrackInfo, as CancelClickListener does on
 * cancel.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {

	final Audio83115 audio;

	OkClickListener(Audio83115 audio) {
		this.audio = audio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
