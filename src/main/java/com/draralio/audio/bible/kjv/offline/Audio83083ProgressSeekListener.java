/*
 * Turns user drags of a seek bar into seeks on the owner's audio service and updates the owner's
 * current-time label.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

/** Handles changes to seek bar through user manipulation. */
final class Audio83083ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    Audio83083ProgressSeekListener(final Audio83083 outerInstance) {
        owner = outerInstance;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code are ignored here, and nothing happens without a service. A drag
        // seeks only while the owner's playlist is playing, but the label follows any user drag.
        if (fromUser && owner.audioService != null) {
            if (owner.isPlayingPlaylist()) {
                owner.audioService.seekTo(progress);
            }

            owner.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}

    private final Audio83083 owner;
}
