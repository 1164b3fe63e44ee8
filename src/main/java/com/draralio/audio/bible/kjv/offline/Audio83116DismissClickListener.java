/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog this listener is set
 * on is pressed; the which argument is ignored.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83116DismissClickListener implements DialogInterface.OnClickListener {

	final Audio83116 audio;

	Audio83116DismissClickListener(Audio83116 audio) {
		this.audio = audio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
