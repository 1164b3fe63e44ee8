/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, so the track info no
 * longer counts as shown.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83114DialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio83114 activity;
	Audio83114DialogCancelListener(Audio83114 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
