/*
 * Lets the user seek in Audio83081 by dragging the seek bar, and updates the time text while they
 * drag.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83081SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83081 activity;

    Audio83081SeekBarChangeListener(Audio83081 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code, such as those from the progress updater, are ignored here, so they
        // never trigger a seek.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            // The label follows the drag even when no seek is sent.
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
