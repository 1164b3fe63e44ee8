/*
 * Refreshes the seek bar and time label from the playback service's position, and keeps itself
 * ticking once a second while playback continues.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83091ProgressUpdater implements Runnable {
    final Audio83091 audio;

    Audio83091ProgressUpdater(Audio83091 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int pos = this.audio.audioService.getPosition();
                // A position of -1 is taken as no position: the label shows 0:00, while the value
                // is still passed to setProgress.
                if (pos != -1) {
                    this.audio.seekBar.setProgress(pos);
                    this.audio.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    this.audio.seekBar.setProgress(pos);
                    this.audio.setCurrentTime("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    // Reposts audio.seekUpdater only while playing. The one-second chain therefore
                    // ends on pause or stop and must be started again from elsewhere.
                    this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000);
                }
            } else {
                // Without a seek bar, only the play/pause buttons are refreshed and nothing is
                // reposted.
                this.audio.updatePlayPauseButtons(this.audio.audioService.isPlaying());
            }
        }
    }
}
