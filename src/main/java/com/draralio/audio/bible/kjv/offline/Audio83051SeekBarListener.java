package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83051SeekBarListener
    implements SeekBar.OnSeekBarChangeListener
{
    final Audio83051 audio;

    Audio83051SeekBarListener(Audio83051 audio)
    {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Only user-driven changes count. The time label follows the thumb, but a seek happens
        // only while a playlist is playing.
        if (flag && audio.audioService != null)
        {
            if (audio.isPlayingPlaylist())
                audio.audioService.seekTo(i);
            audio.setCurrentTime(TimeFormatter.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
