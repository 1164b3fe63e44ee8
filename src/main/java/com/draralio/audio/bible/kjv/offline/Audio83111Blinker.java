/*
 * Each run toggles the host's blinkView between visible and invisible and flips blinkVisible, so
 * the next run shows the other state; while blinkView is null, nothing changes.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83111Blinker implements Runnable {
	final Audio83111 host;

	Audio83111Blinker(Audio83111 host) {
		this.host = host;
	}

	@Override
	public void run() {
		if (host.blinkView != null) {
			if (host.blinkVisible) {
				host.blinkView.setVisibility(View.VISIBLE);
			} else {
				host.blinkView.setVisibility(View.INVISIBLE);
			}
			host.blinkVisible = !host.blinkVisible;
		}
	}
}
