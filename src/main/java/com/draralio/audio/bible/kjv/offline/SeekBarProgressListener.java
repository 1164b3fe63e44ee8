package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83058 activity;


    SeekBarProgressListener(Audio83058 paramAudio83058) {
        this.activity = paramAudio83058;
    }


    public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
        // Only user drags (paramBoolean) act, so setProgress calls made while playing do not seek
        // back into the player.
        if ((paramBoolean) && (this.activity.audioService != null)) {

            if (activity.canSeek()) this.activity.audioService.seekTo(paramInt);


            // The time label follows the drag even when canSeek() refuses the seek.
            this.activity.setCurrentTime(TimeFormatter.format(paramInt));
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar paramSeekBar) {
    }


    @Override
    public void onStopTrackingTouch(SeekBar paramSeekBar) {
    }
}
