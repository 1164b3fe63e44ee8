package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

/**
 * On a user drag, seeks the service while it plays this playlist; the time label follows the
 * thumb either way.
 */
final class Audio83054SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio83054 activity;

    Audio83054SeekBarListener(Audio83054 activity)
    {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && activity.audioService != null)
        {
            if (activity.isPlayingThisPlaylist())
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
