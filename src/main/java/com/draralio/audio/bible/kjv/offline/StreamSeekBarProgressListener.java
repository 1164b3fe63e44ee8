package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class StreamSeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83059 activity;


    StreamSeekBarProgressListener(Audio83059 activity) {
        this.activity = activity;
    }


    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags (fromUser) act, so setProgress calls from Audio83059ProgressUpdateRunnable do
        // not seek back into the player.
        if ((fromUser) && (this.activity.audioService != null)) {

            if (activity.canSeek()) this.activity.audioService.seekTo(progress);


            // The time label follows the drag even when canSeek() refuses the seek.
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }


    public void onStartTrackingTouch(SeekBar seekBar) {
    }


    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
