/*
 * Applies user drags on the seek bar. The audio service seeks only while this playlist is the one
 * playing, but the elapsed-time label follows the drag either way.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class PlaybackSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    PlaybackSeekListener(Audio83063 activity)
    {
        owner = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Programmatic progress updates are ignored, so ticker-driven changes never feed back into
        // seekTo.
        if (fromUser && owner.audioService != null)
        {
            if (owner.isPlayingThisPlaylist())
                owner.audioService.seekTo(progress);
            owner.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    final Audio83063 owner;
}
