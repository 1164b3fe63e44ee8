/*
 * Turns user drags of the seek bar into seeks on the audio service and updates the elapsed-time
 * label as the thumb moves.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83098SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio83098 activity;

    Audio83098SeekBarListener(Audio83098 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar,
                                        int progress, boolean fromUser) {
        // Programmatic setProgress calls have fromUser false and are ignored, so position updates
        // never loop back into seeks.
        if (fromUser && activity.audioService != null) {
            // Only seeks if this activity's playlist is the one playing; otherwise just the label
            // moves.
            if (activity.isPlayingPlaylist()) {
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
