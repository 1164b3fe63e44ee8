/*
 * Scrolls the track-info view to the activity's trackInfoScrollY, read at run time, keeping the
 * horizontal offset at 0.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83105ScrollToPositionRunnable implements Runnable {

	final Audio83105 activity;
	final ScrollView scrollView;

	Audio83105ScrollToPositionRunnable(final Audio83105 activity, final ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
