/*
 * Cancelling the track info dialog clears showingTrackInfo, as OkClickListener does for its
 * button.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnCancelListener {

	final Audio83115 audio;

	CancelClickListener(Audio83115 audio) {
		this.audio = audio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
