/*
 * Seeks the playback service as the user drags the Audio83073 seek bar, and keeps the elapsed-time
 * label in step with the thumb.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83073SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83073 activity;

    Audio83073SeekBarListener(Audio83073 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean user) {
        // Changes made by setProgress report user as false and are ignored, so SeekUpdater's ticks
        // never cause a seek.
        if (user && activity.audioService != null) {
            // When another playlist is playing, only the seek is skipped; the label still follows
            // the thumb.
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            Audio83073.showCurrentTime(activity, Audio83073.formatPosition(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
