/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, leaving every
 * track-info field unchanged.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audio83101 audio;
	
	TrackInfoErrorRunnable(Audio83101 audio)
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
