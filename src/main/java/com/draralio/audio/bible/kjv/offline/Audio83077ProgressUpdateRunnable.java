/*
 * Moves the seek bar and elapsed-time label to the service's position and, while the service
 * plays, posts activity.seekUpdateRunnable again after one second. When the seek bar is absent it
 * only refreshes play/pause visibility. It does nothing without a bound service.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83077ProgressUpdateRunnable implements Runnable {
    final Audio83077 activity;

    Audio83077ProgressUpdateRunnable(Audio83077 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int POSITION = activity.audioService.getPosition();
                // A position of -1 still goes to the bar, but the label shows 0:00 rather than a
                // formatted -1.
                if (POSITION != -1) {
                    activity.seekBar.setProgress(POSITION);
                    activity.setCurrentTimeText(TimeFormatter.format(POSITION));
                }
                else {
                    activity.seekBar.setProgress(POSITION);
                    activity.setCurrentTimeText("0:00");
                }

                // The repeat stops once playback stops, so a paused player is not polled.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekUpdateRunnable, 1000L);
                }
            }
            else {
                activity.updatePlayPauseVisibility(activity.audioService.isPlaying());
            }
        }
    }
}
