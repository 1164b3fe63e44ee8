/*
 * Turns user drags on the seek bar into seeks on the audio service and keeps the elapsed-time
 * label in step. Touch start and stop need no handling.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83061 activity;

    AudioSeekBarListener(Audio83061 audioPlayer) {
	activity = audioPlayer;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	// Calls to setProgress from code arrive with fromUser false, so the progress updater never
	// triggers a seek.
	if (fromUser && activity.audioService != null) {
	    // When this playlist is not the one playing, only the label moves and playback is left
	    // alone.
	    if (activity.isPlayingThisPlaylist()) {
		activity.audioService.seekTo(progress);
	    }
	    activity.setCurrentTime(TimeFormatter.format(progress));
	}
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
