package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

//This class receives broadcast intents from the AudioService.
//It reads and acts on the received messages.
public class Audio83057$AudioServiceReceiver extends BroadcastReceiver
{		
	final Audio83057 activity;

	public Audio83057$AudioServiceReceiver(Audio83057 activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		
		// Only react when the service is playing our playlist
		if (!activity.isPlayingPlaylist())
		{
			return;
		}

		if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action))
		{
			final String stateName = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
			intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);

			// valueOf throws NullPointerException when the STATE extra is missing and
			// IllegalArgumentException for a name outside PlaybackState.
			final PlaybackState playerState = PlaybackState.valueOf(stateName);
			switch (playerState)
			{
			case Preparing:
				if (activity.audioService != null)
				{
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				activity.stopMarquee();
				if (activity.seekBar != null)
				{
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTime("0:00");
				break;
			case Stopped:
				activity.resetSeekBar();
				activity.updatePlayPauseButtons(false);
				activity.stopMarquee();

				// Clear the player status from the title ...
				if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
				{
					activity.setTrackTitle("");
				}
				break;
				
			case Playing:
				activity.updateSeekBar();
				activity.updatePlayPauseButtons(true);
				activity.stopMarquee();
				break;
				
			case Paused:
				activity.updatePlayPauseButtons(false);
				// Only Paused starts the marquee; Preparing, Stopped and Playing all stop it.
				activity.startMarquee();
				break;	
				
			default:
				break;
			}
			
			// Update the list view (mainly to update the playback indicator).
			final BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
			if (listAdapter != null)
			{
				listAdapter.notifyDataSetChanged();
			}
		}
		else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action))
		{
			if (activity.seekBar != null)
			{
				// A missing extra reads as 0, the start of the track.
				int seekPosition = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				activity.setCurrentTime(TimeFormatter.format(seekPosition));
			}
		}
		else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			// The status message for the current playlist item has changed.
			String statusText = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
			
			if (statusText == null || statusText.length() == 0)
			{
				// Status text is missing. Display "No Track..."
				statusText = activity.getString(R.string.no_track);
			}
			else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped)
			{
				// When stopped, clear the shown text unless it's the "no track" text
				if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
				{
					statusText = "";
				}
			}
			
			// Display the text.
			activity.setTrackTitle(statusText);
		}
		else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action))
		{
			// Nothing to do
		}
		else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action))
		{
			String errorMessage = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
			
			// A null message leaves the title unchanged.
			if (errorMessage != null)
			{
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
