package com.draralio.audio.bible.kjv.offline;

/**
 * Copies the service position to the seek bar and reposts itself every 1000 ms, only while B() is
 * true.
 */
final class Audio83111ProgressUpdater implements Runnable {
	final Audio83111 host;

	Audio83111ProgressUpdater(Audio83111 host) {
		this.host = host;
	}

	@Override
	public void run() {
		if (host.audioService != null) {
			if (host.seekBar != null) {
				int position = host.audioService.A();
				// A position of -1 still goes to the seek bar, but the label shows "0:00".
				if (position != -1) {
					host.seekBar.setProgress(position);
					Audio83111.access$5600(host, Audio83111.access$3000(position));
				} else {
					host.seekBar.setProgress(position);
					Audio83111.access$5600(host, "0:00");
				}

				if (host.audioService.B()) {
					host.seekBar.postDelayed(host.progressUpdater, 1000);
				}
			} else {
				Audio83111.access$3900();
			}
		}
	}
}
