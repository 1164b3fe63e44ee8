/*
 * Lets a user drag the seek bar: seekTo is sent only while Audio83093 is playing this playlist,
 * but the time label follows the drag either way.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83093PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83093 audio;

    Audio83093PlaybackSeekBarListener(Audio83093 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is skipped, so it never causes a
        // seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlaylistPlaying()) {
                audio.audioService.seekTo(progress);
            }
            audio.setPlaybackPosition(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {}
}
