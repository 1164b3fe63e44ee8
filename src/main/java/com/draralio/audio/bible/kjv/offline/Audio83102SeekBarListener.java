package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

/**
 * Applies the user's drags to the player while it plays this playlist; the time label follows
 * the thumb either way.
 */
final class Audio83102SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio83102 activity;

    Audio83102SeekBarListener(Audio83102 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlaylistPlaying()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
