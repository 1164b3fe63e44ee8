/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83115ErrorPoster implements Runnable {

	final Audio83115 audio;

	Audio83115ErrorPoster(Audio83115 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
