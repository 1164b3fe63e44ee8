/*
 * Clears showingTrackInfo when the dialog is cancelled, undoing the flag the track-info callbacks
 * set before showDialog.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
	final Audio83101 audio;
	
	ResetFlagOnCancelListener(Audio83101 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		audio.showingTrackInfo = false;
	}
}
