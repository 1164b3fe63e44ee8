package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83060SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	/** Reference to main activity. */
	final Audio83060 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param a Reference to main activity.
	 */
	Audio83060SeekBarListener(final Audio83060 a) {
		activity = a;
	}
	
	@ Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromTouch) {
		// Ensure that seek source was user and not playback update
		if (fromTouch) {
			// fromTouch is false for progress set by ProgressUpdater, so those updates never seek.
			if (activity.audioService != null) {
				if (activity.canSeek()) {
					activity.audioService.seekTo(progress);
				}
				
				// The label updates even when canSeek() is false. It then shows the dragged time
				// while playback stays put.
				activity.setCurrentTime(TimeFormatter.format(progress));
			}
		}
	}

	@ Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
		
	}

	@ Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		
	}
}
