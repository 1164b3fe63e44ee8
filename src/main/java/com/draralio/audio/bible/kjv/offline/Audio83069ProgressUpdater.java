package com.draralio.audio.bible.kjv.offline;

/** Moves the seek bar and the current time once a second while the service plays. */
final class Audio83069ProgressUpdater implements Runnable {
    final Audio83069 activity;

    Audio83069ProgressUpdater(Audio83069 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            activity.seekBar.setProgress(position);
            activity.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.seekUpdater, 1000);
            }
        }
    }
}
