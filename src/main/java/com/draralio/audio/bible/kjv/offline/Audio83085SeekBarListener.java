/*
 * Turns user drags of the seek bar into service seeks and shows the dragged time; progress set by
 * code arrives with fromUser false and has no effect.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83085SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private final Audio83085 audio;

    Audio83085SeekBarListener(final Audio83085 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(final SeekBar seekBar,
            final int progress, final boolean fromUser) {
        if (fromUser && (audio.audioService != null)) {
            // The label follows the drag even when no playlist is playing; only the seek itself
            // needs isPlayingPlaylist.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            final String progressText = TimeFormatter.format(progress);
            audio.setCurrentTimeText(progressText);
        }
    }

    public final void onStartTrackingTouch(final SeekBar seekBar) {}

    public final void onStopTrackingTouch(final SeekBar seekBar) {}
}
