/*
 * Handles seek bar drags made by the user only. The service seeks only while it plays this host's
 * playlist, but the time label always shows the dragged position; touch start and stop do nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83111SeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio83111 host;

	Audio83111SeekListener(Audio83111 host) {
		this.host = host;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && host.audioService != null) {
			if (host.isPlayingThisPlaylist()) {
				host.audioService.seekTo(progress);
			}
			Audio83111.showCurrentTime(host, Audio83111.formatPosition(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
