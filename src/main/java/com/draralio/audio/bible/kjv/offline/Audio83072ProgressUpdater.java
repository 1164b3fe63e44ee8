/*
 * Refreshes the seek bar and elapsed-time label from the playback service, then reposts
 * activity.seekUpdater after 1000 ms while playback continues. Without a seek bar it only updates
 * the play state and does not reschedule.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83072ProgressUpdater implements Runnable {
    final Audio83072 activity;

    Audio83072ProgressUpdater(Audio83072 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar == null) {
                Audio83072.showPlayingState(activity, activity.audioService.isPlaying());
                return;
            }
            int position = activity.audioService.getPosition();
            // A position of -1 is still passed to the seek bar, but the label shows "0:00" rather
            // than a formatted time.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                Audio83072.updateTimeText(activity, Audio83072.formatTime(position));
            } else {
                activity.seekBar.setProgress(position);
                Audio83072.updateTimeText(activity, "0:00");
            }
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            }
        }
    }
}
