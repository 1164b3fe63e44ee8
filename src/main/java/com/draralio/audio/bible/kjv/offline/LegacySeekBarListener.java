/*
 * Seeks Audio83072's playback service as the user drags the seek bar, and updates the time text to
 * match the thumb position.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class LegacySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83072 activity;

    LegacySeekBarListener(Audio83072 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean user) {
        // setProgress calls report user as false and are skipped, so only real drags can seek.
        if (user && activity.audioService != null) {
            // When this playlist is not the one playing, the seek is skipped but the time text
            // still changes.
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            Audio83072.updateTimeText(activity, Audio83072.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
