/*
 * Sends user drags on the Audio83051 seek bar to the playback service as seeks and shows the
 * dragged position as elapsed time.
 */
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

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress set from code is ignored. The service seeks only while isPlayingPlaylist()
        // holds, but the time label follows the thumb either way.
        if (fromUser && audio.audioService != null)
        {
            if (audio.isPlayingPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
