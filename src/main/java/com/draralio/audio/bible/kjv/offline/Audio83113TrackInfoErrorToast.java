/*
 * Closes the waiting dialog and shows a long toast saying the track info could not be read.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83113TrackInfoErrorToast implements Runnable
{
	final Audio83113 activity;
	
	Audio83113TrackInfoErrorToast(Audio83113 audio)
	{
		activity = audio;
	}
	
	public void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
