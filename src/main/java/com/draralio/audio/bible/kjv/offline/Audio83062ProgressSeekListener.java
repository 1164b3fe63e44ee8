/*
 * Turns the user's drags on the progress bar into seeks on the bound audio service and keeps the
 * elapsed-time label in step with the drag.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83062ProgressSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    Audio83062ProgressSeekListener(Audio83062 activity)
    {
        owner = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Updates made by code (fromUser false) are ignored, so moving the bar during playback
        // never triggers a seek.
        if (fromUser && owner.audioService != null)
        {
            if (owner.canSeek())
                owner.audioService.seekTo(progress);
            // The label follows the drag even when canSeek refuses the seek.
            owner.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    final Audio83062 owner;
}
