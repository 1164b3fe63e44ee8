/*
 * Flips the current-time label between visible and invisible on each run, so running it repeatedly
 * makes the label blink; blinkHidden records the phase and is left unchanged when the label is
 * missing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83105BlinkRunnable implements Runnable {

	final Audio83105 audio;

	Audio83105BlinkRunnable(final Audio83105 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		if (audio.timeCurrentView != null) {
			if (audio.blinkHidden) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			audio.blinkHidden = !audio.blinkHidden;
		}
	}
}
