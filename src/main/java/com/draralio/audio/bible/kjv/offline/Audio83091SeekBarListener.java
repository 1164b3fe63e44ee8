/*
 * Turns user drags into seeks on the playback service and updates the time label. Changes made by
 * code have fromUser false and are ignored.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83091SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83091 audio;

    Audio83091SeekBarListener(Audio83091 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            // Seeks only when this playlist is playing, but the label follows the drag either way.
            // Progress is passed unchanged, so bar values use the service's position units.
            if (this.audio.isPlayingThisPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
