/*
 * Copies the service position into the seek bar and time text, then reposts progressRunnable after
 * 1000 ms while the service is playing, so the updates stop when playback does.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83116SeekUpdateRunnable implements Runnable {

	final Audio83116 audio;

	Audio83116SeekUpdateRunnable(Audio83116 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		if (audio.audioService == null) {
			return;
		}
		if (audio.seekBar != null) {
			int position = audio.audioService.getPosition();
			if (position != -1) {
				audio.seekBar.setProgress(position);
				audio.setCurrentTimeText(TimeFormatter.format(position));
			} else {
				audio.seekBar.setProgress(position);
				// A position of -1 shows as 0:00 rather than being formatted.
				audio.setCurrentTimeText("0:00");
			}
			if (audio.audioService.isPlaying()) {
				audio.seekBar.postDelayed(audio.progressRunnable, 1000);
			}
		} else {
			audio.updatePlayPauseButtons(audio.audioService.isPlaying());
		}
	}
}
