package com.draralio.audio.bible.kjv.offline;

import android.view.View;

// Make play indicator blink
final class PlayIndicatorBlinker implements Runnable {
	/** Reference to main activity. */
	final Audio83060 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param a Reference to main activity.
	 */
	PlayIndicatorBlinker(Audio83060 a) {
		activity = a;
	}
	
	@ Override
	public final void run() {
		// Each run flips busy, so repeated runs alternate the view between visible and invisible.
		// A null view leaves busy unchanged.
		if (activity.timeCurrent != null) {
			if (activity.busy) {
				activity.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrent.setVisibility(View.INVISIBLE);
			}
			activity.busy = !activity.busy;
		}
	}
}
