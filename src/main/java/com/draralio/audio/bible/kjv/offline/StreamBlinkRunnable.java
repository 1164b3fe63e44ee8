/*
 * Each run flips the current-time view between visible and invisible, keeping the phase in
 * audio.blinkHidden; when the view is null, nothing changes, not even the flag.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class StreamBlinkRunnable implements Runnable {

	final Audio83106 audio;

	StreamBlinkRunnable(final Audio83106 audio) {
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
