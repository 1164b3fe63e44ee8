/*
 * Forwards only user drags of a seek bar to the activity's audio service and its current-time
 * label; progress set from code is ignored, and touch start and stop do nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class AudioSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83076 activity;

    AudioSeekListener(Audio83076 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The label still follows the drag when the current playlist is not playing; only the
            // actual seek is skipped.
            if (activity.isCurrentPlaylistPlaying()) {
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
