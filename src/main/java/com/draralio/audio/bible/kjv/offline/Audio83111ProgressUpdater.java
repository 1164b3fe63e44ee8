/*
 * Copies the audio service's position into the seek bar and time label, then reposts itself after
 * 1000 ms while the service plays, so the loop ends on its own once playback stops.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83111ProgressUpdater implements Runnable {
	final Audio83111 host;

	Audio83111ProgressUpdater(Audio83111 host) {
		this.host = host;
	}

	@Override
	public void run() {
		if (host.audioService != null) {
			if (host.seekBar != null) {
				int position = host.audioService.getPosition();
				// A position of -1 is still written to the seek bar, but the label shows 0:00.
				if (position != -1) {
					host.seekBar.setProgress(position);
					Audio83111.showCurrentTime(host, Audio83111.formatPosition(position));
				} else {
					host.seekBar.setProgress(position);
					Audio83111.showCurrentTime(host, "0:00");
				}

				if (host.audioService.isPlaying()) {
					host.seekBar.postDelayed(host.progressUpdater, 1000);
				}
			} else {
				// With no seek bar, only the play state is refreshed, and there is no repost.
				Audio83111.showPlayingState(host, host.audioService.isPlaying());
			}
		}
	}
}
