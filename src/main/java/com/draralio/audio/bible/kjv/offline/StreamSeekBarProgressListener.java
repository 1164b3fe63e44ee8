package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class StreamSeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83059 activity;


    StreamSeekBarProgressListener(Audio83059 paramAudio83059) {
        this.activity = paramAudio83059;
    }


    public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
        // Only user drags (paramBoolean) act, so setProgress calls from Audio83059ProgressUpdateRunnable do
        // not seek back into the player.
        if ((paramBoolean) && (this.activity.audioService != null)) {

            if (activity.canSeek()) this.activity.audioService.seekTo(paramInt);


            // The time label follows the drag even when canSeek() refuses the seek.
            this.activity.setCurrentTime(TimeFormatter.format(paramInt));
        }
    }


    public void onStartTrackingTouch(SeekBar paramSeekBar) {
    }


    public void onStopTrackingTouch(SeekBar paramSeekBar) {
    }
}
