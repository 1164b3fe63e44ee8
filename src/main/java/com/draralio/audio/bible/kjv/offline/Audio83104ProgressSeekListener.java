/*
 * Forwards user drags on the seek bar to the audio service and shows the dragged position in the
 * current-time label.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83104ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    
    final Audio83104 audio;

    Audio83104ProgressSeekListener(final Audio83104 activity) {
        this.audio = activity;
    }
    
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Progress set from code, as by setProgress, arrives with fromUser false and is ignored
        // here.
        if (fromUser && audio.audioService != null) {
            if (audio.hasPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The label follows the thumb even when hasPlayingPlaylist is false and no seek
            // happens.
            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }
    
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // Do nothing
    }        
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Do nothing
    }            
}
