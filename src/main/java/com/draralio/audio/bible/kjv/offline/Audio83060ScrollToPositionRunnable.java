package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83060ScrollToPositionRunnable implements Runnable {
	/** Reference to main activity. */
	final Audio83060 activity;
	/** ScrollView to scroll. */
	final ScrollView scrollView;
	
	/**
	 * Constructor.
	 * 
	 * @param a Reference to main activity.
	 */
	Audio83060ScrollToPositionRunnable(Audio83060 a, ScrollView sv) {
		activity = a;
		scrollView = sv;
	}
	
	@Override
	public final void run() {
		// Restores the saved vertical offset; the horizontal offset is always reset to 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
