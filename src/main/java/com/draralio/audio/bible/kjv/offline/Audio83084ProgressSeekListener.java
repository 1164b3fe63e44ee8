/*
 * Turns user drags of the seek bar into seeks on the audio service and keeps the current time
 * label in step with the thumb.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

/** Monitors progress bar. */
final class Audio83084ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    Audio83084ProgressSeekListener(final Audio83084 outerInstance) {
        owner = outerInstance;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code, such as the periodic updater's setProgress, arrives with fromUser
        // false and is ignored here, so it never echoes back as a seek.
        if (fromUser && (owner.audioService != null)) {
                if (owner.isPlayingPlaylist()) {
                    owner.audioService.seekTo(progress);
                }

            // The label follows the thumb even when no playlist is playing; only the seek itself
            // needs isPlayingPlaylist.
            owner.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {}
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {}

    private final Audio83084 owner;
}
