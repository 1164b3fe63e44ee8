package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83080PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final Audio83080 audio;

    Audio83080PlaybackSeekListener(Audio83080 audio) {
        this.audio = audio;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {}

    public final void onStopTrackingTouch(SeekBar seekBar) {}

    public final void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        
        // b is the fromUser flag. Programmatic setProgress calls arrive with it false, so
        // redrawing the bar never triggers a seek.
        if (b && (this.audio.audioService != null)) {
            
            // set playback progress
            if (this.audio.canSeek()) {
                // The bar value is passed through as the playback position.
                this.audio.audioService.seekTo(i);
            }
            
            // display the progress text
            this.audio.setProgressInfo(TimeFormatter.format(i));
        }
    }
}
