/*
 * Refreshes the seek bar and elapsed-time label from the service's position and posts the
 * activity's progressRunnable again one second later while playback continues, so the loop ends by
 * itself once the service stops playing. Without a seek bar it only refreshes the play/pause
 * buttons.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83090ProgressUpdateRunnable implements Runnable { Audio83090ProgressUpdateRunnable(Audio83090 activity) { this.activity = activity; } final Audio83090 activity;
    /**
     * Update progress periodically
     */
@Override
public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int position = activity.audioService.getPosition();
                // A position of -1 means none is known, and the label then reads 0:00.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
                }
            } else {
                activity.updatePlayPauseButtons(activity.audioService.isPlaying());
            }
        }
    }
}
