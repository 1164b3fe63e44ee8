/*
 * Handles drags of the progress bar: only changes made by the user count, and only while
 * audioService is set. The service seeks only when it plays this activity's playlist, but the time
 * label follows the thumb either way.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83106ProgressSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
	final Audio83106 activity;

	Audio83106ProgressSeekListener(Audio83106 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
