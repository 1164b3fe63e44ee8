package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

/**
 * Seeks the player only when the user drags the bar.
 */
final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83069     activity;

    PlayerSeekBarListener( Audio83069 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
        // Progress set in code by the progress updater fails the fromUser test, so it
        // never seeks back into the player.
        if ( fromUser && activity.audioService != null ) {
            // The seek reaches the service only while the playlist is playing. The time label
            // follows the thumb either way.
            if ( activity.isPlayingPlaylist() )
                activity.audioService.seekTo( progress );
            activity.setCurrentTime( TimeFormatter.format( progress ) );
        }
    }

    @Override
    public final void onStartTrackingTouch( SeekBar seekBar ) {}

    @Override
    public final void onStopTrackingTouch( SeekBar seekBar ) {}
}
