/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is set on is
 * cancelled, for example by the back key.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83116DismissCancelListener implements DialogInterface.OnCancelListener {

	final Audio83116 audio;

	Audio83116DismissCancelListener(Audio83116 audio) {
		this.audio = audio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
