/*
 * Clears the activity's showingTrackInfo flag when any dialog button is pressed; the button index
 * in which is ignored.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83114DialogClickListener implements DialogInterface.OnClickListener {
	final Audio83114 activity;
	Audio83114DialogClickListener(Audio83114 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.showingTrackInfo = false;
	}
}
