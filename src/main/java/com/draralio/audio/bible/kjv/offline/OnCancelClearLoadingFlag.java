package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 */
final class OnCancelClearLoadingFlag implements DialogInterface.OnCancelListener {

	final Audio83105 audio;

	OnCancelClearLoadingFlag(final Audio83105 audio) {
		this.audio = audio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the flag is reset; the track info fields keep their values.
		audio.showingTrackInfo = false;
	}
}
