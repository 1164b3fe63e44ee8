/*
 * Reports a failed track info lookup by closing dialog 3 and showing a long toast with the failure
 * message.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83100TrackInfoErrorToast implements Runnable {
	final Audio83100 audio;
	
	Audio83100TrackInfoErrorToast(Audio83100 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
