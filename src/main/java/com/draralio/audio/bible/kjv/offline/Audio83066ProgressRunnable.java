/*
 * Refreshes the seek bar and time label from the playback position, then reposts itself after 1000
 * ms while audio plays; once playback stops the loop ends until something posts it again.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83066ProgressRunnable implements Runnable {
    final Audio83066 owner;

    Audio83066ProgressRunnable(Audio83066 owner) {
        this.owner = owner;
    }

    public final void run() {
        if (this.owner.audioService != null) {
            if (this.owner.seekBar != null) {
                int position = this.owner.audioService.getPosition();
                // A position of -1 shows "0:00", but the raw value still goes to setProgress.
                if (position != -1) {
                    this.owner.seekBar.setProgress(position);
                    this.owner.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.owner.seekBar.setProgress(position);
                    this.owner.setCurrentTime("0:00");
                }
                if (this.owner.audioService.isPlaying()) {
                    this.owner.seekBar.postDelayed(this.owner.progressRunnable, 1000);
                }
            }
        }
    }
}
