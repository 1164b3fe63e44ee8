package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

/** Seeks the service when the user drags Audio83094's seek bar; the time label follows the thumb. */
final class Audio83094SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83094 audioActivity;

    Audio83094SeekBarListener(Audio83094 audioActivity) {
        this.audioActivity = audioActivity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by the updater arrives with fromUser false and never seeks.
        if (fromUser && audioActivity.audioService != null) {
            if (audioActivity.isPlaylistPlaying()) {
                audioActivity.audioService.seekTo(progress);
            }
            audioActivity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
