package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class ProgressSeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    ProgressSeekBarListener(Audio83078 audio83078)
    {
        audio = audio83078;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        // Acts only on user drags, so setProgress calls from the update task do not cause a seek.
        if(fromUser && audio.audioService != null)
        {
            // Seeks only when this playlist is the one playing; otherwise only the label moves.
            if(audio.isCurrentPlaylistPlaying())
                audio.audioService.seekTo(i);
            audio.setCurrentTimeText(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio83078 audio;
}
