package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

/**
 * Restores the track info view to the saved vertical offset trackInfoScrollY, at x 0.
 */
final class ScrollToEndRunnable2 implements Runnable {

	final Audio83115 audio;
	final ScrollView scrollView;

	ScrollToEndRunnable2(Audio83115 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
