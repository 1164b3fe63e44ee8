package com.draralio.audio.bible.kjv.offline;

/**
 * Copies the player position into the seek bar and time label, reposting itself every second
 * while the service plays.
 */
final class Audio83102ProgressUpdater implements Runnable {

    final Audio83102 activity;

    Audio83102ProgressUpdater(Audio83102 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // -1 means no position: the bar gets it as is, the label shows "0:00".
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            } else {
                activity.updatePlayPauseButtons(activity.audioService.isPlaying());
            }
        }
    }
}
