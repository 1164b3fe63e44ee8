/*
 * Refreshes the Audio83081 seek bar and current-time text from the audio service's position. It
 * reposts itself through seekUpdater every second while the service is playing.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83081ProgressUpdateRunnable implements Runnable {
    final Audio83081 activity;

    Audio83081ProgressUpdateRunnable(Audio83081 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int pos = this.activity.audioService.getPosition();
                // -1 means there is no usable player; the bar still receives -1 and the text shows
                // 0:00.
                if (pos != -1) {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    this.activity.seekBar.setProgress(pos);
                    this.activity.setCurrentTime("0:00");
                }
                // When playback is stopped or paused the runnable is not reposted, which ends the
                // update loop until something posts it again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000);
                    return;
                }
                return;
            }
            // Without a seek bar, only the play and pause buttons are updated.
            this.activity.updatePlayPauseButtons(this.activity.audioService.isPlaying());
        }
    }
}
