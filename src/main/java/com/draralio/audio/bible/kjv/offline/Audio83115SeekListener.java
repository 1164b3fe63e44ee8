/*
 * Forwards user seek bar drags to the playback service while the playlist is active, and updates
 * the current time label for user moves once a service exists.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83115SeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio83115 audio;

	Audio83115SeekListener(Audio83115 audio) {
		this.audio = audio;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Without a service, the time label is not updated either.
			if (audio.audioService == null) {
				return;
			}
			if (audio.isPlaylistActive()) {
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
