/*
 * Reacts to user drags of the playback seek bar: while a playlist is playing it seeks the audio
 * service, and in either case it updates the current-time label.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83065SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83065 owner;

    Audio83065SeekListener(Audio83065 owner) {
        this.owner = owner;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false, so timer-driven progress
        // updates never trigger a seek.
        if (fromUser && this.owner.audioService != null) {
            if (this.owner.isPlayingPlaylist()) {
                this.owner.audioService.seekTo(progress);
            }
            this.owner.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
