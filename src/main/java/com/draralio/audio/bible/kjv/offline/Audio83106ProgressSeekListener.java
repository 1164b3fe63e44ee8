package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83106ProgressSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
	final Audio83106 activity;

	Audio83106ProgressSeekListener(Audio83106 audio83106) {
		activity = audio83106;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		// Only user drags act, so progress set by code never triggers a seek.
		if (flag && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(i);
			}
			// The label follows the drag even when the track cannot seek.
			activity.setCurrentTimeText(TimeFormatter.format(i));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}
