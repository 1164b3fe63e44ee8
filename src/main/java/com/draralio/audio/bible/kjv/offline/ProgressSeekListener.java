package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

/**
 * Provides a music track seek listener.
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    
    /** The activity of interest. */
    final Audio83103 audio;

    /**
     * Constructs the ProgressSeekListener.
     * 
     * @param activity The activity of interest
     */
    ProgressSeekListener(final Audio83103 activity) {
        this.audio = activity;
    }
    
    /**
     * Implements the onProgressChanged method.
     * 
     * @param seekBar The seek bar of interest
     * @param progress The current progress
     * @param fromUser True if the progress change was user-initiated
     */
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // setProgress calls from code arrive with fromUser false and are ignored, so updating the
        // bar from playback cannot feed back into a seek.
        if (fromUser && audio.audioService != null) {
            // Without a playing playlist, only the time label follows the thumb and no seek is
            // sent to the service.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }
    
    /**
     * Implements the onStartTrackingTouch method.
     * 
     * @param seekBar The seek bar of interest
     */
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // Do nothing
    }        
    
    /**
     * Implements the onStopTrackingTouch method.
     * 
     * @param seekBar The seek bar of interest
     */
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Do nothing
    }            
}
