package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on a click, whichever button was pressed.
 */
final class DismissFlagOnClick113 implements DialogInterface.OnClickListener 
{
	final Audio83113 activity;
	
	DismissFlagOnClick113(Audio83113 audio)
	{
		activity = audio;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
