/*
 * Sends user drags on the Audio83052 seek bar to the playback service and shows the dragged
 * position in the elapsed-time label.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83052SeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    Audio83052SeekBarListener(Audio83052 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags count, and only while a service is bound. The label updates even when
        // isPlayingPlaylist() is false and no seek happens.
        if(fromUser && activity.audioService != null)
        {
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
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

    final Audio83052 activity;
}
