/*
 * Refreshes the online screen's seek bar and elapsed-time text from the audio service and, while
 * playback continues, reposts the activity's progressUpdater once a second; without a seek bar it
 * only syncs the play/pause buttons.
 */
package com.draralio.audio.bible.kjv.offline;

final class OnlineProgressUpdater implements Runnable {
    OnlineProgressUpdater(Audio83083 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.audioService == null) {
            return;
        }
        if (this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 shows as 0:00, while the bar still receives -1.
            if (position != -1) {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTimeText("0:00");
            }
            if (this.activity.audioService.isPlaying()) {
                // Once the service stops playing, no further post is made, so the refresh must be
                // posted again from elsewhere to resume.
                this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
            }
        } else {
            this.activity.updatePlayPauseButtons(this.activity.audioService.isPlaying());
        }
    }

    final Audio83083 activity;
}
