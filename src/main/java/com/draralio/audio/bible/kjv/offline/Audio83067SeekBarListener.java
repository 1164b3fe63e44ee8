/*
 * Turns user drags on the seek bar into seeks on the Audio83067's audio service and shows the
 * dragged position as the current time. Progress set by code arrives with fromUser false and is
 * ignored, so progress updates do not loop back into seekTo.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

// Anonymous: SeekBar change listener for Audio83067
final class Audio83067SeekBarListener
        implements SeekBar.OnSeekBarChangeListener {

    final Audio83067 audio;


    Audio83067SeekBarListener(
            final Audio83067 activity) {

        audio = activity;

    }  // Audio83067SeekBarListener


    @Override
    public final void onProgressChanged(
            final SeekBar seekBar,
            final int whichProgress,
            final boolean fromUser) {

        if (fromUser) {

            if (audio.audioService != null) {

                // Seek only if seeking is supported
                if (audio.canSeek()) {

                    // Seeks only when canSeek allows, but the time text below is set either way,
                    // so it can show a position the player did not move to.
                    audio.audioService
                            .seekTo(whichProgress);

                }  // if

                // Display seek position
                audio.setCurrentTimeText(TimeFormatter.format(whichProgress));

            }  // if

        }  // if

    }  // onProgressChanged


    /**
     * Touch start and stop need no handling because each progress change already seeks.
     */
    @Override
    public final void onStartTrackingTouch(
            final SeekBar seekBar) {

    }  // onStartTrackingTouch

    @Override
    public final void onStopTrackingTouch(
            final SeekBar seekBar) {

    }  // onStopTrackingTouch

}  // Audio83067SeekBarListener
