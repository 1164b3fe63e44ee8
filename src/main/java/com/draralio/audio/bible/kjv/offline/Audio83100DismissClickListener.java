/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked, whichever button
 * the which argument names.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83100DismissClickListener implements DialogInterface.OnClickListener {
	final Audio83100 audio;
	
	Audio83100DismissClickListener(Audio83100 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		audio.showingTrackInfo = false;
	}
}
