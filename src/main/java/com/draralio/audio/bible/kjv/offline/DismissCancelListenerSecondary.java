/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example by the back key.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class DismissCancelListenerSecondary implements DialogInterface.OnCancelListener
	{
	private final Audio83086 audio;

	DismissCancelListenerSecondary(final Audio83086 audio)
		{
		this.audio = audio;
		}

	public final void onCancel(final DialogInterface dialog)
		{
		audio.showingTrackInfo = false;
		}
	}
