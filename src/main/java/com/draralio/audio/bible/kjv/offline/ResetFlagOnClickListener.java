/*
 * Clears showingTrackInfo on a click from the dialog, whichever button value arrives in which.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
	final Audio83101 audio;
	
	ResetFlagOnClickListener(Audio83101 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		audio.showingTrackInfo = false;
	}
}
