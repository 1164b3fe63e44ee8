/*
 * Scrolls the given ScrollView to the host's trackInfoScrollY, reading that value when run, not
 * when built; the horizontal offset stays 0.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83111ScrollRunnable implements Runnable {
	final Audio83111 host;
	final ScrollView scrollView;

	Audio83111ScrollRunnable(Audio83111 host, ScrollView scrollView) {
		this.host = host;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, host.trackInfoScrollY);
	}
}
