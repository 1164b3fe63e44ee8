/*
 * Seeks the audio service when the user drags the seek bar, but only while it plays this
 * activity's playlist; the time label shows the dragged position in either case.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83105ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio83105 audio;

	Audio83105ProgressSeekListener(final Audio83105 audio) {
		this.audio = audio;
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Progress set from code arrives with fromUser false and is ignored.
		if (fromUser && audio.audioService != null) {
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		// Do nothing.
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		// Do nothing.
	}
}
