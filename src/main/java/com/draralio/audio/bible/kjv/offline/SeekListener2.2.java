package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

/** Listens for user seek bar changes and seeks the player accordingly. */
final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {

    final Audio83088 audio;

    SeekListener2(Audio83088 activity) {
        this.audio = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress from the progress ticker arrives with fromUser false, so ticks never seek.
        if (fromUser && audio.audioService != null) {
            // The label follows the thumb for any playlist, but only this playlist's playback
            // moves.
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            Audio83088.setCurrentTime(audio, Audio83088.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
