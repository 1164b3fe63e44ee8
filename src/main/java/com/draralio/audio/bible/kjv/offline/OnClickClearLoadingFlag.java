/*
 * On a click of any dialog button, whatever `which` is, clears the activity's showingTrackInfo
 * flag.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class OnClickClearLoadingFlag implements DialogInterface.OnClickListener {

	final Audio83105 audio;

	OnClickClearLoadingFlag(final Audio83105 audio) {
		this.audio = audio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
