package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83107ProgressSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio83107 activity;

    Audio83107ProgressSeekListener(Audio83107 audio83107) {
        activity = audio83107;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only user drags act, so setProgress calls from the progress updater never trigger a
        // seek.
        if (flag && activity.service != null) {
            if (activity.isSeekable())
                activity.service.seekTo(i);
            // The label follows the drag even when the track cannot seek.
            Audio83107.setTimeText(activity, Audio83107
                    .formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
