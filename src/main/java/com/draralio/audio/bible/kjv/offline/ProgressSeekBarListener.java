/*
 * Seek bar listener for Audio83078 that reacts only to user drags by seeking the audio service and
 * updating the shown time; touch start and stop are ignored.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class ProgressSeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    ProgressSeekBarListener(Audio83078 activity)
    {
        audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The code's own setProgress calls arrive with fromUser false and are skipped, so they
        // never trigger a seek.
        if(fromUser && audio.audioService != null)
        {
            // When the current playlist is not the one playing, only the time label moves and no
            // seek is sent.
            if(audio.isCurrentPlaylistPlaying())
                audio.audioService.seekTo(progress);
            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    final Audio83078 audio;
}
