/*
 * Syncs the seek bar and time text with the service's position, and reposts the activity's
 * seekUpdater after one second while audio keeps playing.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83100ProgressUpdater implements Runnable {
	final Audio83100 audio;
	
	Audio83100ProgressUpdater(Audio83100 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int currentPosition = audio.audioService.getPosition();
				
				// A position of -1 still goes to the bar, but the text shows 0:00.
				if (currentPosition != -1) {
					// Position is okay
					audio.seekBar.setProgress(currentPosition);
					audio.setCurrentTimeText(TimeFormatter.format(currentPosition));
				} else {
					audio.seekBar.setProgress(currentPosition);
					audio.setCurrentTimeText("0:00");
				}
				
				if (audio.audioService.isPlaying()) {
					// Only recall if still playing
					audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
				}
			} else {
				// Without a seek bar, only the play/pause buttons are synced.
				audio.updatePlayPauseButtons(audio.audioService.isPlaying());
			}
		}
	}
}
