package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

/**
 * Removes DIALOG_GETTING_TRACK_INFO and reports the failure; the track info fields are not changed.
 */
final class Audio83105TrackInfoErrorRunnable implements Runnable {

	final Audio83105 activity;

	Audio83105TrackInfoErrorRunnable(final Audio83105 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(Audio83105.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
