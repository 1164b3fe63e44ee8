/*
 * Toggles the elapsed-time view of Audio83061 between visible and invisible on each run, using the
 * activity's busy flag as the blink phase.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class StreamIndicatorBlinker implements Runnable {
	/** Reference to main activity. */
	final Audio83061 activity;
	
	StreamIndicatorBlinker(Audio83061 a) {activity = a;}

	@Override
	public final void run() {
		if (activity.timeCurrent != null) {
			if (activity.busy) {activity.timeCurrent.setVisibility(View.VISIBLE);}
			else {activity.timeCurrent.setVisibility(View.INVISIBLE);}
			// Flipping busy after each run makes successive runs alternate.
			activity.busy = !activity.busy;
		}
	}
}
