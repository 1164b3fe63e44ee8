/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, for example by the back
 * key, rather than clicked.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83100DismissCancelListener implements DialogInterface.OnCancelListener {
	final Audio83100 audio;
	
	Audio83100DismissCancelListener(Audio83100 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		audio.showingTrackInfo = false;
	}
}
