/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, read when run rather
 * than when constructed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83100ScrollRunnable implements Runnable {
	final Audio83100 audioActivity;
	final ScrollView scrollView;
	
	Audio83100ScrollRunnable(Audio83100 activity, ScrollView scroll)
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
