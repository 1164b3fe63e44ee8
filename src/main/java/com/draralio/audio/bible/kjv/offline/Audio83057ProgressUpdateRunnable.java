/*
 * Seek bar refresh step that schedules itself again. Each run copies the service's position into
 * the seek bar and time text, then posts activity.progressUpdater one second later while the
 * service still plays, so the chain ends by itself once playback stops.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83057ProgressUpdateRunnable implements Runnable {
    final Audio83057 activity;

    Audio83057ProgressUpdateRunnable(Audio83057 audio83057) {
        activity = audio83057;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the time text shows 0:00
                // instead of a formatted -1.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else {
                // Without a seek bar only the play and pause buttons are refreshed, and nothing is
                // scheduled again.
                activity.updatePlayPauseButtons(activity.audioService.isPlaying());
            }
        }
    }
}
