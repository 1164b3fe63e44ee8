/*
 * Turns user drags on the Audio83088 seek bar into playback seeks. Changes made by code are
 * ignored, and nothing happens without an audio service.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

/** Listens for user seek bar changes and seeks the player accordingly. */
final class Audio83088SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio83088 audio;

    Audio83088SeekBarListener(Audio83088 activity) {
        this.audio = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // The time label follows the drag even when another playlist is playing; only the seek
            // itself is limited to this one.
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
