/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, which the track-info callbacks
 * reset to 0, with horizontal scroll fixed at 0.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	final Audio83101 audioActivity;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable(Audio83101 activity, ScrollView scroll)
	{
		audioActivity = activity;
		scrollView = scroll;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
	}
}
