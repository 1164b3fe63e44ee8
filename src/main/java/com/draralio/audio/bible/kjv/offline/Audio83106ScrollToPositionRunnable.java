/*
 * When run, scrolls the given ScrollView to the activity's scrollY as read at that moment, keeping
 * x at 0.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83106ScrollToPositionRunnable implements Runnable{
	final Audio83106 activity;
	final ScrollView view;

	Audio83106ScrollToPositionRunnable(Audio83106 activity, ScrollView scrollView) {
		this.activity = activity;
		view = scrollView;
	}

	@Override
	public final void run() {
		view.scrollTo(0, activity.scrollY);
	}
}
