/*
 * Performs one visibility step for the activity's time view; run never reschedules itself, so a
 * steady blink needs repeated calls.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class BlinkRunnableSecondary implements Runnable
	{
	private final Audio83086 audio;

	BlinkRunnableSecondary(final Audio83086 audio)
		{
		this.audio = audio;
		}

	// Toggles the time view on each run so it blinks.
	public final void run()
		{
		if (audio.currentTimeView != null)
			{
			// The flag chooses the state applied now (true shows, false hides), and inverting it
			// makes the next call do the opposite.
			if (audio.stateChangedFlag)
				{
				audio.currentTimeView.setVisibility(View.VISIBLE);
				}
			else
				{
				audio.currentTimeView.setVisibility(View.INVISIBLE);
				}
			audio.stateChangedFlag = !audio.stateChangedFlag;
			}
		}
	}
