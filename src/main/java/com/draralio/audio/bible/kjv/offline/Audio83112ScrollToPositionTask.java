/*
 * Scrolls the given ScrollView to x 0 and the activity's saved trackInfoScrollY, as a Runnable
 * that can be posted.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83112ScrollToPositionTask implements Runnable
{
	final Audio83112 activity;
	final ScrollView scrollView;
	
	Audio83112ScrollToPositionTask(Audio83112 audio, ScrollView scrollV)
	{
		activity = audio;
		scrollView = scrollV;
	}
	
	public void run()
	{
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
