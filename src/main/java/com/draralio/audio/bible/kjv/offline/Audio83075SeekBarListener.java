/*
 * Seeks the bound audio service while the user moves the seek bar, and shows the chosen position
 * in the time label.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83075SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83075 player;

    Audio83075SeekBarListener(Audio83075 player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code arrives with fromUser false and is ignored, so only user moves can
        // seek; the label follows the thumb even when seeking is not allowed.
        if (fromUser && player.audioService != null) {
            if (player.isSeekable()) {
                player.audioService.seekTo(progress);
            }
            Audio83075.updateTimeLabel(player, Audio83075.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
