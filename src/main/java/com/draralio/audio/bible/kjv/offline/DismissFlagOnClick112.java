package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on a click, whichever button was pressed.
 */
final class DismissFlagOnClick112 implements DialogInterface.OnClickListener
{
	final Audio83112 activity;
	
	DismissFlagOnClick112(Audio83112 audio)
	{
		activity = audio;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
