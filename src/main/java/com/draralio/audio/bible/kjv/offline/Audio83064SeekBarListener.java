package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

/**
 * Seeks playback when the user drags the bar.
 */
final class Audio83064SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83064 activity;

    Audio83064SeekBarListener(Audio83064 audio83064) {
        this.activity = audio83064;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count. Calls to setProgress from the refresh runnable have fromUser
        // false, so they never seek playback.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isSeekable()) {
                this.activity.audioService.seekTo(progress);
            }
            // The label follows the drag even when the current item cannot seek.
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
