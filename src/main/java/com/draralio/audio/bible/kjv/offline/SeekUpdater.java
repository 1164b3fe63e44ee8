/*
 * Self-rescheduling tick that copies the service's position onto the seek bar and time label. It
 * reposts itself one second later while playback continues and stops once the service is no longer
 * playing.
 */
package com.draralio.audio.bible.kjv.offline;

final class SeekUpdater implements Runnable {
    final Audio83073 activity;

    SeekUpdater(Audio83073 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            // Without a seek bar, only the play/pause display is updated and no further tick is
            // scheduled.
            if (activity.seekBar == null) {
                Audio83073.showPlayingState(activity, activity.audioService.isPlaying());
                return;
            }
            int position = activity.audioService.getPosition();
            // A position of -1 is still passed to the bar, but the label shows 0:00 instead of a
            // formatted -1.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                Audio83073.showCurrentTime(activity, Audio83073.formatPosition(position));
            } else {
                activity.seekBar.setProgress(position);
                Audio83073.showCurrentTime(activity, "0:00");
            }
            if (activity.audioService.isPlaying()) {
                // Reposts whatever runnable activity.seekUpdater holds, so replacing that field
                // changes what the next tick runs.
                activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            }
        }
    }
}
