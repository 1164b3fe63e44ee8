/*
 * Seek bar listener for Audio83074. A drag calls seekTo only when isPlaylistActive holds, and it
 * updates the time label either way.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83074SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83074 activity;

    Audio83074SeekBarListener(Audio83074 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The fromUser check keeps progress that code sets, such as the periodic updater's
        // setProgress, from being sent back to the service as a seek on every tick.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlaylistActive()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
