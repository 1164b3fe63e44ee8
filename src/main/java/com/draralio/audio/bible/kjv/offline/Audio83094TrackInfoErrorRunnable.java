/*
 * Removes the track-info loading dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83094TrackInfoErrorRunnable implements Runnable {
	final Audio83094 audioActivity;

	Audio83094TrackInfoErrorRunnable(Audio83094 audioActivity) {
		this.audioActivity = audioActivity;
	}

	public final void run() {
		audioActivity.removeDialog(Audio83094.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(audioActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
