/*
 * Clears the Audio83113 activity's showingTrackInfo flag for any button of the dialog, since the
 * which argument is never inspected.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83113DismissFlagOnClick implements DialogInterface.OnClickListener 
{
	final Audio83113 activity;
	
	Audio83113DismissFlagOnClick(Audio83113 audio)
	{
		activity = audio;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
