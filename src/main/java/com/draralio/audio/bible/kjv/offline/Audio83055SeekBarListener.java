package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

/**
 * On a user drag, seeks the service while it plays this playlist; the time label follows the
 * thumb either way.
 */
final class Audio83055SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio83055 activity;

    Audio83055SeekBarListener(Audio83055 activity)
    {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && activity.audioService != null)
        {
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
