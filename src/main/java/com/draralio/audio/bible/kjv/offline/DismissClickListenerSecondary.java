/*
 * Clears the activity's showingTrackInfo flag on a dialog button click; which is ignored, so every
 * button has the same effect.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class DismissClickListenerSecondary implements DialogInterface.OnClickListener
	{
	private final Audio83086 audio;

	DismissClickListenerSecondary(final Audio83086 audio)
		{
		this.audio = audio;
		}

	public final void onClick(final DialogInterface dialog, final int which)
		{
		audio.showingTrackInfo = false;
		}
	}
