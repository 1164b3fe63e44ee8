/*
 * Turns user drags on the seek bar into seeks on the bound audio service and keeps the current
 * time label in step with the thumb; start and stop of touch tracking do nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83100SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio83100 audio;
	
	Audio83100SeekBarListener(Audio83100 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		// Calls to setProgress from code arrive with fromUser false, so they never seek; any user
		// drag with a bound service updates the label, even when the seek itself is skipped.
		if (fromUser && audio.audioService != null) {
			// Only seek when the service is playing this playlist
			final boolean playerReady = audio.isServicePlayingPlaylist();
			if (playerReady) {
				audio.audioService.seekTo(progress);
			}
			
			audio.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
	}
	
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
	}
}
