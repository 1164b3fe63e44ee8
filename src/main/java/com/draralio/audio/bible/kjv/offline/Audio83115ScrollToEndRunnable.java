/*
 * Scrolls the given view vertically to the offset kept in trackInfoScrollY, with the horizontal
 * position at zero.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83115ScrollToEndRunnable implements Runnable {

	final Audio83115 audio;
	final ScrollView scrollView;

	Audio83115ScrollToEndRunnable(Audio83115 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
