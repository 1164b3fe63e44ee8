/*
 * Lets a user drag the seek bar: seekTo is sent only while Audio83092 is playing this playlist,
 * but the time label follows the drag either way.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83092PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83092 audio;

    Audio83092PlaybackSeekListener(Audio83092 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar inSeekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is skipped, so it never causes a
        // seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
             }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar inSeekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
