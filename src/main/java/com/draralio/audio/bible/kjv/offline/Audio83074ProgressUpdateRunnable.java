/*
 * Refreshes Audio83074's seek bar and current-time label from the service position. While the
 * service is playing it reposts activity.progressUpdater after 1000 ms, so the updates stop by
 * themselves once playback stops. A position of -1 shows the label as 0:00. Without a seek bar it
 * only sets the play/pause buttons, and without a service it does nothing.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83074ProgressUpdateRunnable implements Runnable {
    final Audio83074 activity;

    Audio83074ProgressUpdateRunnable(Audio83074 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            } else {
                activity.updatePlayPauseButtons(activity.audioService.isPlaying());
            }
        }
    }
}
