/*
 * Seek bar listener for Audio83107 that reacts only to drags made by the user while a service
 * exists. It seeks the service when the activity reports the track seekable, and it updates the
 * time label in either case. Programmatic progress changes and the touch start and stop events are
 * ignored.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83107ProgressSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio83107 activity;

    Audio83107ProgressSeekListener(Audio83107 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.service != null) {
            if (activity.isSeekable())
                activity.service.seekTo(progress);
            Audio83107.setTimeText(activity, Audio83107
                    .formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
