package com.draralio.audio.bible.kjv.offline;

/**
 * Moves the seek bar and the current-time text to the playback service's position. While playback
 * continues, it posts the activity's progressTicker on the seek bar one second later.
 */
class Audio83087ProgressUpdateRunnable
implements Runnable {
    final Audio83087 audio;
    
    Audio83087ProgressUpdateRunnable(Audio83087 audio) {
        this.audio = audio;
    }
    
    public void run() {
        if (this.audio.audioService == null) {
            return;
        }
        if (this.audio.seekBar != null) {
            int newPosition = this.audio.audioService.getPosition();
            // A position of -1 is shown as "0:00", but the bar itself still receives -1.
            if (newPosition != -1) {
                this.audio.seekBar.setProgress(newPosition);
                this.audio.setCurrentTime(TimeFormatter.format(newPosition));
            }
            else {
                this.audio.seekBar.setProgress(newPosition);
                this.audio.setCurrentTime("0:00");
            }
            // Once playback stops no further tick is posted, so the cycle ends by itself.
            if (this.audio.audioService.isPlaying()) {
                this.audio.seekBar.postDelayed(this.audio.progressTicker, 1000L);
            }
        }
        else {
            // With no seek bar, only the play/pause buttons are refreshed.
            this.audio.updatePlayPauseButtons(this.audio.audioService.isPlaying());
        }
    }
}
