package com.draralio.audio.bible.kjv.offline;

/**
 * Refreshes the seek bar and time label from the playback position.
 */
final class SeekBarRunnable2 implements Runnable {
    final Audio83065 activity;

    SeekBarRunnable2(Audio83065 audio83065) {
        this.activity = audio83065;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar == null) {
                // With no seek bar, it is created and this run does not reschedule.
                Audio83065.initSeekBar();
                return;
            }
            int position = this.activity.audioService.getPosition();
            // -1 means no position is known; the label then shows 0:00.
            if (position != -1) {
                this.activity.seekBar.setProgress(position);
                Audio83065.setTimeDisplay(this.activity, Audio83065.formatTime(position));
            } else {
                this.activity.seekBar.setProgress(position);
                Audio83065.setTimeDisplay(this.activity, "0:00");
            }
            // Reposts itself every 1000 ms only while playing. A pause or stop ends the loop.
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
            }
        }
    }
}
