/*
 * Turns user drags of the seek bar into seeks on the audio service and keeps the time text
 * matching the bar. Touch start and stop need no handling.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83112SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio83112 activity;
	
	Audio83112SeekBarListener(Audio83112 audio)
	{
		activity = audio;
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		/* Only react when the user moved the bar */
		if (fromUser && activity.audioService != null)
		{
			// When the playlist is not the one playing, only the time label follows the drag.
			if (activity.isPlayingPlaylist())
			{
				/* Tell audioService where to seek. */
				activity.audioService.seekTo(progress);
			}
			
			activity.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
			
	}
	
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
	
	}
}
