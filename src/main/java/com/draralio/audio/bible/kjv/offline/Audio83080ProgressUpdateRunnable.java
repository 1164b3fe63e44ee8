package com.draralio.audio.bible.kjv.offline;

final class Audio83080ProgressUpdateRunnable implements Runnable {
    private final Audio83080 audio;

    Audio83080ProgressUpdateRunnable(Audio83080 audio) {
        this.audio = audio;
    }

    /**
     * Updates the seek bar and time text from the service. progressUpdater is reposted after 1000
     * ms only while playing, so once playback stops no further update is posted here.
     */
    public final void run() {
        
        // check if the service is bound
        if (this.audio.audioService != null) {
            
            // check if progress bar initialized
            if (this.audio.progressBar != null) {
                
                // get current playback progress position
                int progress = this.audio.audioService.getPosition();
                
                // check if a properly initialized player exists
                if (progress != -1) {
                    
                    // set progress bar position
                    this.audio.progressBar.setProgress(progress);
                    
                    // display the progress text
                    this.audio.setProgressInfo(TimeFormatter.format(progress));
                }
                else {
                    
                    // player unavailable, pass the position on and zero the progress text
                    this.audio.progressBar.setProgress(progress);
                    this.audio.setProgressInfo("0:00");
                }

                if (this.audio.audioService.isPlaying()) {
                    this.audio.progressBar.postDelayed(this.audio.progressUpdater, 1000L);
                }
            }
            else {
                
                // Without a progress bar, only the play and pause buttons are updated.
                this.audio.updatePlayPauseButtons(this.audio.audioService.isPlaying());
            }
        }
    }
}
