/*
 * Runnable that shows or hides the activity's current-time view on each run, flipping the shared
 * pendingRestore flag so the state alternates.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83100BlinkRunnable implements Runnable {
	final Audio83100 audio;
	
	Audio83100BlinkRunnable(Audio83100 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		// With no view, the flag also stays unchanged.
		if (audio.currentTimeView != null) {
			if (audio.pendingRestore) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			// Toggle the flag so the view alternates on every run
			audio.pendingRestore = !audio.pendingRestore;
		}
	}
}
