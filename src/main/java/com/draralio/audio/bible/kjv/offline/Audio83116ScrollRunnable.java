/*
 * Scrolls the given ScrollView back to the vertical offset stored in trackInfoScrollY, keeping the
 * horizontal offset at zero.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83116ScrollRunnable implements Runnable {

	final Audio83116 audio;
	final ScrollView scrollView;

	Audio83116ScrollRunnable(Audio83116 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
