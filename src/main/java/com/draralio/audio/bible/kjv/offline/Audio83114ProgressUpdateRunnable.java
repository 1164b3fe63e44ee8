package com.draralio.audio.bible.kjv.offline;

final class Audio83114ProgressUpdateRunnable implements Runnable {
	final Audio83114 activity;

	Audio83114ProgressUpdateRunnable(Audio83114 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		// Check that the service has been initialized.
		if (activity.audioService != null) {

			// Check that the progress bar has been initialized.
			if (activity.progressBar != null) {

				// Synchronize the progress bar.
				final int position = activity.audioService.getPosition();
				// -1 means no position is available. The text then shows "0:00" instead of a
				// formatted negative time.
				if (position != -1) {
					activity.progressBar.setProgress(position);
					activity.setElapsedText(TimeFormatter.format(position));
				} else {
					activity.progressBar.setProgress(position);
					activity.setElapsedText("0:00");
				}

				// Request another synchronization in one second if the service
				// is playing.
				if (activity.audioService.isPlaying()) {
					activity.progressBar.postDelayed(
							activity.progressUpdater, 1000);
				}
			} else {
				// With no progress bar yet, refreshes the controls instead and does not
				// reschedule.
				activity.updatePlayPauseButtons(activity.audioService.isPlaying());
			}
		}
	}

}
