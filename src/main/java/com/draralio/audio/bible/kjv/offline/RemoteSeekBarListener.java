/*
 * Seek bar listener for the Audio83110 screen that turns thumb drags into service seeks and
 * current-time label updates; start and stop tracking events are ignored.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class RemoteSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83110 audio;

    RemoteSeekBarListener(final Audio83110 audio) {
        this.audio = audio;
    }

    // Handle user seeking on seek bar
    @Override
    public final void onProgressChanged(
            final SeekBar seekBar,
            final int progress,
            final boolean fromUser
    ) {
        // Only drags by the user count; progress changes made from code return here without
        // seeking or relabelling.
        if (!fromUser) {
            return;
        }
        if (audio.audioService != null) {
            // The service seeks only while this screen's playlist is playing, but the time label
            // follows the thumb either way, as long as the service reference is not null.
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    // Seek started
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        // Unused.
    }

    // Seek finished
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        // Unused.
    }
}
