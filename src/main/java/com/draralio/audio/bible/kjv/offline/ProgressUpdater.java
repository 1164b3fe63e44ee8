package com.draralio.audio.bible.kjv.offline;

// Updates the seek bar and the elapsed time display
final class ProgressUpdater implements Runnable {
	/** Reference to main activity. */
	final Audio83060 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param a Reference to main activity.
	 */
	ProgressUpdater(Audio83060 a) {
		activity = a;
	}
	
	@ Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int time = activity.audioService.getPosition();
				
				// A position of -1 is passed to the bar unchanged, and the label shows "0:00"
				// instead of a formatted time.
				if (time != -1) {
					activity.seekBar.setProgress(time);
					activity.setCurrentTime(TimeFormatter.format(time));
				} else {
					activity.seekBar.setProgress(time);
					activity.setCurrentTime("0:00");
				}

				if (activity.audioService.isPlaying()) {
					// The updater reschedules itself every 1000 ms only while playing. A pause or
					// stop ends the loop until it is posted again.
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);
				}
			}
		}
	}
}
