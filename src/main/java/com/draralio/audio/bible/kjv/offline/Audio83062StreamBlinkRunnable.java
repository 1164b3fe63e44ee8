/*
 * Toggles the stream indicator each time it runs: it applies the current flag, then inverts it, so
 * repeated runs make the indicator blink.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83062StreamBlinkRunnable implements Runnable {
    final Audio83062 activity;

    Audio83062StreamBlinkRunnable(Audio83062 audioPlayer) {
	activity = audioPlayer;
    }

    @Override
    public final void run() {
	if (activity.streamIndicator != null) {
	    if (activity.blinkVisible) {
		activity.streamIndicator.setVisibility(View.VISIBLE);
	    } else {
		// INVISIBLE keeps the indicator's layout space, so the views around it do not shift.
		activity.streamIndicator.setVisibility(View.INVISIBLE);
	    }
	    activity.blinkVisible = !activity.blinkVisible;
	}
    }
}
