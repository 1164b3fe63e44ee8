/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked; which
 * button is ignored.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83112DismissFlagOnClick implements DialogInterface.OnClickListener
{
	final Audio83112 activity;
	
	Audio83112DismissFlagOnClick(Audio83112 audio)
	{
		activity = audio;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
