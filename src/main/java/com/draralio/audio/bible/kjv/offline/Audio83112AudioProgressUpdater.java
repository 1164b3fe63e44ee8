/*
 * Keeps the activity's seek bar and current time text in step with the audio service's playback
 * position. While audio plays, it reposts the activity's progressUpdater to run again one second
 * later.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83112AudioProgressUpdater implements Runnable
{
	final Audio83112 activity;
	
	Audio83112AudioProgressUpdater(Audio83112 audio)
	{
		activity = audio;
	}
	
	public void run()
	{
		if (activity.audioService == null)
		{
			return;
		}
		
		if (activity.seekBar == null)
		{
			/* Just resync with audioService. */
			activity.updatePlayPauseButtons(activity.audioService.isPlaying());
			return;
		}
		
		// A value of -1 means the service has no position yet. That value still goes to
		// setProgress, and ProgressBar clamps it to its minimum.
		int position = activity.audioService.getPosition();
		
		if (position != -1)
		{
			activity.seekBar.setProgress(position);
			activity.setCurrentTimeText(TimeFormatter.format(position));
		}
		else
		{ 
			/* Position unknown, reset the time display. */
			activity.seekBar.setProgress(position);
			activity.setCurrentTimeText("0:00");
		}
	    
		// Once playback stops, the loop ends by itself and starts again only when something posts
		// progressUpdater anew.
		if (activity.audioService.isPlaying())
		{
			/* Call us again in one second. */
			activity.seekBar.postDelayed(activity.progressUpdater,1000);
		}
	}
}
