/*
 * Updates the seek bar and elapsed-time label from the audio service. While playback continues, it
 * posts the activity's seekUpdater again after 1000 ms. Once playing stops, nothing is posted and
 * the loop ends.
 */
package com.draralio.audio.bible.kjv.offline;

final class StreamProgressUpdater implements Runnable {
    final Audio83062 activity;

    StreamProgressUpdater(Audio83062 audioPlayer) {
	activity = audioPlayer;
    }

    @Override
    public final void run() {
	if (activity.audioService != null) {
	    if (activity.seekBar != null) {
		int position = activity.audioService.getPosition();
		// A position of -1 is shown as 0:00 instead of being passed to TimeFormatter.
		if (position != -1) {
		    activity.seekBar.setProgress(position);
		    activity.setCurrentTime(TimeFormatter.format(position));
		} else {
		    activity.seekBar.setProgress(position);
		    activity.setCurrentTime("0:00");
		}
		if (activity.audioService.isPlaying()) {
		    activity.seekBar.postDelayed(activity.seekUpdater, 1000);
		}
	    }
	}
    }
}
