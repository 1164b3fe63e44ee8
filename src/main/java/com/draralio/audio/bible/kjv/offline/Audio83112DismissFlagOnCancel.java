/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83112DismissFlagOnCancel implements DialogInterface.OnCancelListener 
{
	final Audio83112 activity;
	
	Audio83112DismissFlagOnCancel(Audio83112 audio)
	{
		activity = audio;
	}
	
	public void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
