/*
 * Copies the audio service's playback position into the seek bar and the elapsed-time label. While
 * playback continues it reposts the activity's progressUpdater every 1000 ms through the seek bar,
 * so the loop stops once playing ends.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83098ProgressUpdater implements Runnable {

    final Audio83098 activity;

    Audio83098ProgressUpdater(Audio83098 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A position of -1 still reaches setProgress, but the label shows 0:00 instead of
                // a formatted time.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(
                            activity.progressUpdater,
                            1000);
                }
            } else {
                // Without a seek bar, only the play/pause buttons are synced and nothing is
                // reposted.
                activity.updatePlayPauseButtons(activity.audioService.isPlaying());
            }
        }
    }
}
