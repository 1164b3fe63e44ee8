/*
 * Turns user drags on the seek bar into seeks on the activity's playback service and updates the
 * elapsed time label.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

//Handles the seek bar.
final class Audio83114SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio83114 activity;
	Audio83114SeekBarListener(Audio83114 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress,
            final boolean fromUser) {
		// setProgress calls made in code arrive with fromUser false and are ignored, so position
		// updates from the service do not loop back as seeks.
		if (fromUser && (activity.audioService != null)) {
			if (activity.canSeek()) {
				activity.audioService.seekTo(progress);
			}
			activity.setElapsedText(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
	}
}
