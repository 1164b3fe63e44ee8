package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83058 activity;


    SeekBarProgressListener(Audio83058 activity) {
        this.activity = activity;
    }


    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags (fromUser) act, so setProgress calls made while playing do not seek
        // back into the player.
        if ((fromUser) && (this.activity.audioService != null)) {

            if (activity.canSeek()) this.activity.audioService.seekTo(progress);


            // The time label follows the drag even when canSeek() refuses the seek.
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
