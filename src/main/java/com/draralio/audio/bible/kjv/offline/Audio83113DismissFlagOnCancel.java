/*
 * Clears the Audio83113 activity's showingTrackInfo flag whenever the dialog it listens to is
 * cancelled rather than closed with a button.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83113DismissFlagOnCancel implements DialogInterface.OnCancelListener
{
	final Audio83113 activity;
	
	Audio83113DismissFlagOnCancel(Audio83113 audio)
	{
		activity = audio;
	}
	
	public void onCancel(DialogInterface dialog) 
	{
		activity.showingTrackInfo = false;
	}
}
