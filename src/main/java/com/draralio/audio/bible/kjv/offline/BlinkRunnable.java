/*
 * Alternates the current-time view between visible and invisible on successive runs, using
 * pendingRestore as the toggle.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Audio83101 audio;
	
	BlinkRunnable(Audio83101 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		// With no view, nothing changes, not even the flag.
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
