package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final AudioPlayerActivity player;

    SeekBarChangeListener(AudioPlayerActivity p) {
        this.player = p;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. The ticker's setProgress calls arrive with fromUser false, so they
        // never feed back into seekTo.
        if (fromUser && player.audioService != null) {
            if (player.isSeekable()) {
                player.audioService.seekTo(progress);
            }
            // The label follows the thumb even when the track cannot seek.
            AudioPlayerActivity.updateTimeLabel(player, AudioPlayerActivity.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
