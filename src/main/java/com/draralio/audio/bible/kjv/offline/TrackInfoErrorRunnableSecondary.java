/*
 * Removes dialog 3 from the activity and shows a long toast saying the track info could not be
 * fetched.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class TrackInfoErrorRunnableSecondary implements Runnable
	{
	private final Audio83086 audio;

	TrackInfoErrorRunnableSecondary(final Audio83086 audio)
		{
		this.audio = audio;
		}

	public final void run()
		{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
