/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; the trackInfo
 * fields are left untouched.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83116TrackInfoErrorToast implements Runnable {

	final Audio83116 audio;

	Audio83116TrackInfoErrorToast(Audio83116 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
