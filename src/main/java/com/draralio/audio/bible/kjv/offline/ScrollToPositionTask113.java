package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

/**
 * Restores the vertical offset saved in trackInfoScrollY, always scrolling to x 0.
 */
final class ScrollToPositionTask113 implements Runnable
{
	final Audio83113 activity;
	final ScrollView scrollView;
	
	ScrollToPositionTask113(Audio83113 audio, ScrollView scrollV)
	{
		activity = audio;
		scrollView = scrollV;
	}
	
	public void run()
	{
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
