/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY with x fixed at 0, reading the
 * value only when it runs.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83113ScrollToPositionTask implements Runnable
{
	final Audio83113 activity;
	final ScrollView scrollView;
	
	Audio83113ScrollToPositionTask(Audio83113 audio, ScrollView scrollV)
	{
		activity = audio;
		scrollView = scrollV;
	}
	
	public void run()
	{
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
