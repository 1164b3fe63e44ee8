/*
 * Blinks the current time view: each run shows or hides it according to indicatorVisible, then
 * flips the flag, so successive runs alternate.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83113BlinkIndicatorTask implements Runnable
{
	final Audio83113 activity;
	
	Audio83113BlinkIndicatorTask(Audio83113 audio)
	{
		activity = audio;
	}
	
	public void run()
	{
		// Before the view exists, neither visibility nor the flag changes.
		if (activity.currentTimeView != null)
		{
			if (activity.indicatorVisible)
			{
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			activity.indicatorVisible = !activity.indicatorVisible;
		}
	}
}
