/*
 * Applies user drags on the playback seek bar: a touch-driven change seeks the service when it
 * plays this activity's playlist and updates the elapsed-time label whenever a service is bound;
 * touch start and stop do nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83090PlaybackSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener { Audio83090PlaybackSeekBarListener(Audio83090 activity) { this.activity = activity; } final Audio83090 activity;
/**
     * Handle user seeking
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int position, boolean fromTouch) {
        // Programmatic setProgress calls arrive with fromTouch false and are skipped, so periodic
        // position updates never turn into seeks.
        if (fromTouch && activity.audioService != null) {
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(position);
        }
            activity.setCurrentTime(TimeFormatter.format(position));
    }
}

/**
     * Handle touch start
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

/**
     * Handle touch stop
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
