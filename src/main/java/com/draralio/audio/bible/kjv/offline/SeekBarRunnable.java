/*
 * Refreshes playback progress for Audio83064 once a second while playing. It sets the seek bar and
 * time label from the service position and reposts progressUpdater after 1000 ms, stopping when
 * playback stops or the service is gone.
 */
package com.draralio.audio.bible.kjv.offline;

final class SeekBarRunnable implements Runnable {
    final Audio83064 activity;

    SeekBarRunnable(Audio83064 audio83064) {
        this.activity = audio83064;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar == null) {
                // No seek bar: only the play/pause buttons are refreshed, and this run ends
                // without rescheduling.
                this.activity.updatePlayPauseButtons(this.activity.audioService.isPlaying());
                return;
            }
            int position = this.activity.audioService.getPosition();
            // A position of -1 is shown as 0:00; ProgressBar's setProgress clamps the -1 to its
            // minimum.
            if (position != -1) {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTime("0:00");
            }
            // Reposting happens only while playing, so a pause or stop ends the loop, and nothing
            // here restarts it.
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
            }
        }
    }
}
