/*
 * Copies the service's playback position into the seek bar and time label, and posts the
 * activity's seekUpdater again after 1000 ms while playing. Without a seek bar it only syncs the
 * play/pause buttons.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83105ProgressUpdateRunnable implements Runnable {

	final Audio83105 audio;

	Audio83105ProgressUpdateRunnable(final Audio83105 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				final int position = audio.audioService.getPosition();
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setCurrentTimeText(TimeFormatter.format(position));
				}
				else {
					audio.seekBar.setProgress(position);
					audio.setCurrentTimeText("0:00");
				}
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
				}
			}
			else {
				audio.updatePlayPauseVisibility(audio.audioService.isPlaying());
			}
		}
	}
}
