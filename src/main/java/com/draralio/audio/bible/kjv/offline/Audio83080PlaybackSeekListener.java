package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83080PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final Audio83080 audio;

    Audio83080PlaybackSeekListener(Audio83080 audio) {
        this.audio = audio;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {}

    public final void onStopTrackingTouch(SeekBar seekBar) {}

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        
        // Programmatic setProgress calls arrive with fromUser false, so
        // redrawing the bar never triggers a seek.
        if (fromUser && (this.audio.audioService != null)) {
            
            // set playback progress
            if (this.audio.canSeek()) {
                // The bar value is passed through as the playback position.
                this.audio.audioService.seekTo(progress);
            }
            
            // display the progress text
            this.audio.setProgressInfo(TimeFormatter.format(progress));
        }
    }
}
