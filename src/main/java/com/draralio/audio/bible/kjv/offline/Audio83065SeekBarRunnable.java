/*
 * Copies the audio service's playback position into the seek bar and current-time label, then
 * posts the activity's progressUpdater to the seek bar with a 1000 ms delay while audio is
 * playing.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83065SeekBarRunnable implements Runnable {
    final Audio83065 activity;

    Audio83065SeekBarRunnable(Audio83065 activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // With no audio service, the run does nothing and posts nothing.
        if (this.activity.audioService != null) {
            if (this.activity.seekBar == null) {
                // With no seek bar, this run does nothing and does not reschedule.
                return;
            }
            int position = this.activity.audioService.getPosition();
            // A position of -1 is still written to the seek bar, but the label shows 0:00 instead
            // of a formatted time.
            if (position != -1) {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTime("0:00");
            }
            // Once playback stops, nothing is posted.
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
            }
        }
    }
}
