/*
 * Handles the offline screen's seek bar. When a user drag arrives while the audio service is
 * bound, the time label follows the thumb, and the service seeks only while the activity is
 * playing its playlist.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    SeekListener(Audio83082 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from the periodic refresh arrive with fromUser false, so they never
        // trigger a seek.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop need no handling, because seeking happens on every progress change.
     */
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    final Audio83082 activity;
}
