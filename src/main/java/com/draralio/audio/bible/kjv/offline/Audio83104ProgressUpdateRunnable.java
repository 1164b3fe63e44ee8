package com.draralio.audio.bible.kjv.offline;

/**
 * Progress update runnable - writes the progress to the seek bar
 * and time field.
 */
final class Audio83104ProgressUpdateRunnable implements Runnable {
    
    /** The activity to handle. */
    final Audio83104 audio;
    
    /**
     * Initializes the Audio83104ProgressUpdateRunnable.
     * 
     * @param activity The activity to handle
     */
    Audio83104ProgressUpdateRunnable(final Audio83104 activity) {
        this.audio = activity;
    }

    /**
     * Updates the seek bar and time display, rescheduling itself
     * while playback is running.
     */
    @Override
    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                final int position = audio.audioService.getPosition();
                // A position of -1 goes to the seek bar unchanged, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    final String timeString = TimeFormatter.format(position);
                    audio.setCurrentTimeText(timeString);
                } else {
                    audio.seekBar.setProgress(position);
                    final String timeString = "0:00";
                    audio.setCurrentTimeText(timeString);                           
                }
                // Reschedules itself every 1000 ms only while playing. Once playback stops, the
                // loop ends until it is posted again.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000);                        
                }
            } else {
                audio.updatePlayPauseButtons(audio.audioService.isPlaying());
            }
        }
    }
}
