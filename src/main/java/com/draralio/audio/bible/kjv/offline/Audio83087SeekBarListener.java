package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

/**
 * Seeks playback when the user drags the seek bar. Changes made from code, such as the ticker's
 * setProgress, are ignored.
 */
class Audio83087SeekBarListener
implements SeekBar.OnSeekBarChangeListener {
    final Audio83087 audio;
    
    Audio83087SeekBarListener(Audio83087 audio) {
        this.audio = audio;
    }
    
    public void onStartTrackingTouch(SeekBar seekBar) { }
    
    public void onStopTrackingTouch(SeekBar seekBar) { }
    
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || this.audio.audioService == null) {
            return;
        }
        // When another playlist is playing, the service is not moved, but the time label still
        // follows the thumb.
        if (this.audio.isPlayingThisPlaylist()) {
            this.audio.audioService.seekTo(progress);
        }
        this.audio.setCurrentTime(TimeFormatter.format(progress));
    }
}
