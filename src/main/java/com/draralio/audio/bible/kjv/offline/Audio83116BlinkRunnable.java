/*
 * Each run applies refreshIndicatorVisible to the indicator and then inverts the flag, so
 * successive runs alternate between VISIBLE and INVISIBLE. Nothing happens while the indicator is
 * null.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83116BlinkRunnable implements Runnable {

	final Audio83116 audio;

	Audio83116BlinkRunnable(Audio83116 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		if (audio.refreshIndicator != null) {
			if (audio.refreshIndicatorVisible) {
				audio.refreshIndicator.setVisibility(View.VISIBLE);
			} else {
				audio.refreshIndicator.setVisibility(View.INVISIBLE);
			}
			audio.refreshIndicatorVisible = !audio.refreshIndicatorVisible;
		}
	}
}
