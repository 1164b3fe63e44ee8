/*
 * Periodic seek-bar updater for Audio83059. Each run copies the service's position into the seek
 * bar and time label. It reposts the activity's progressRunnable one second later only while
 * playing, so the loop ends by itself once playback pauses or stops.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83059ProgressUpdateRunnable implements Runnable {
    final Audio83059 activity;


    Audio83059ProgressUpdateRunnable(Audio83059 activity) {
        this.activity = activity;
    }


    public void run() {

        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {

                int position = this.activity.audioService.getPosition();

                // -1 means no position: the bar still receives -1, but the label shows 0:00.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }

                if (this.activity.audioService.isPlaying())
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
            } else {
                // Without a seek bar, only the play/pause buttons are refreshed and nothing is
                // rescheduled.
                this.activity.updatePlayPauseButtons(this.activity.audioService.isPlaying());
            }
        }
    }
}
