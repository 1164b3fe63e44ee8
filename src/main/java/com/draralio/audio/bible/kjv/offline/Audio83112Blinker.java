/*
 * Each run toggles currentTimeView's visibility, using seekingFlag as the phase bit and flipping
 * it afterwards; while the view is null, the flag stays unchanged.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83112Blinker implements Runnable {
	final Audio83112 host;

	Audio83112Blinker(Audio83112 host) {
		this.host = host;
	}

	@Override
	public void run() {
		if (host.currentTimeView != null) {
			if (host.seekingFlag) {
				host.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				host.currentTimeView.setVisibility(View.INVISIBLE);
			}
			host.seekingFlag = !host.seekingFlag;
		}
	}
}
