package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

/**
 * Seeks the player only on user drags.
 */
final class Audio83070SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83070     activity;

    Audio83070SeekBarProgressListener( Audio83070 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
        // fromUser is false for progress set by the progress updater, so that never seeks back
        // into the player.
        if ( fromUser && activity.audioService != null ) {
            // Seeking needs the playlist to be playing. The time label follows the thumb
            // regardless.
            if ( activity.isPlayingPlaylist() )
                activity.audioService.seekTo( progress );
            activity.setCurrentTimeText( TimeFormatter.format( progress ) );
        }
    }

    @Override
    public final void onStartTrackingTouch( SeekBar seekBar ) {}

    @Override
    public final void onStopTrackingTouch( SeekBar seekBar ) {}
}
