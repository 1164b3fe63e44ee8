/*
 * Flips the current time view between visible and invisible on each run, with trackChanging
 * holding the phase.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83115BlinkRunnable implements Runnable {
	final Audio83115 activity;
	
	Audio83115BlinkRunnable(Audio83115 activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Toggle the visibility of the current time view.
		if (activity.currentTimeView != null) {
			// A true flag means the view is hidden now, so it is shown; the flag is then inverted
			// for the next run.
			if (activity.trackChanging) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.trackChanging = !activity.trackChanging;
		}
	}
}
