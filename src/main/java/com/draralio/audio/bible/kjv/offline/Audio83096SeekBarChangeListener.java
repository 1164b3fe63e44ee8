/*
 * Turns a user's drag of the seek bar into a seek and an updated time label, ignoring progress
 * changes made by code.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83096SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    final Audio83096 activity;

    Audio83096SeekBarChangeListener(Audio83096 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false and are skipped, so
        // timer-driven updates never cause a seek.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            // The label follows the drag even when another playlist is playing and no seek is
            // sent.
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
