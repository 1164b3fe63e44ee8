/*
 * Scrolls the track-info view vertically to the offset saved in trackInfoScrollY and keeps the
 * horizontal position at zero.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83114ScrollRunnable implements Runnable {
	final Audio83114 activity;
	final ScrollView scrollView;
	
	Audio83114ScrollRunnable(Audio83114 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
