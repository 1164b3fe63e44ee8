/*
 * Updates the activity's playback controls from the audio service's broadcasts. It acts only while
 * the activity's playlist is the one the service holds, as isPlaylistPlaying reports, and drops
 * every broadcast otherwise. State changes set the play/pause buttons, seek bar, time text and
 * title, then notify the list adapter so the rows redraw. Position broadcasts move the seek bar
 * and current time. Now-playing broadcasts set the title, and error broadcasts show their message
 * as the title.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83094$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose views and package-private fields this receiver reads and changes; set
	 * once in the constructor.
	 */
	final Audio83094 activity;
	
	
	public Audio83094$AudioServiceReceiver(Audio83094 act)
	{
		super();
		
		activity = act;
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// A service playing a different playlist must not move this screen's controls, so its
		// broadcasts are dropped here.
		if( activity.isPlaylistPlaying() == true )
		{
			if( "com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action) )
			{
				String stateName = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
				intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(stateName);
				
				switch( state )
				{
					// Playing refreshes the seek bar from the service and shows the pause button.
					// It stops the progress timer and makes the current time visible again.
					case Playing :
					{
						activity.updateSeekBar();
						
						activity.updatePlayPauseButtons(true);
						
						activity.stopProgressAndShowTime();
					}
					break;
					// Paused shows the play button and starts progressUpdater.
					// stopProgressAndShowTime, used by the other states, is its counterpart.
					case Paused :
					{
						activity.updatePlayPauseButtons(false);
						
						activity.startProgressUpdates();
					}
					break;
					case Stopped :
					{
						activity.resetSeekBar();
						
						activity.updatePlayPauseButtons(false);
						
						activity.stopProgressAndShowTime();
						
						// The title is cleared unless it already shows the no-track text, so that
						// placeholder survives a stop.
						if( activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)) )
						{
							activity.setTrackTitle("");
						}
					}
					break;
					// Preparing shows the coming track's title and the pause button, and rewinds
					// the bar and time to zero until the new track reports a position.
					case Preparing :
					{
						if( activity.audioService != null )
						{
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						
						activity.updatePlayPauseButtons(true);
						
						activity.stopProgressAndShowTime();
						
						if( activity.seekBar != null )
							activity.seekBar.setProgress(0);
						
						activity.setCurrentTimeText("0:00");
					}
					break;
					default :
					break;
				}
				
				BaseAdapter adapter;
				
				// Rows are redrawn after every state change so per-row state can follow the
				// player.
				adapter = (BaseAdapter)activity.getListAdapter();
				
				if( adapter != null )
					adapter.notifyDataSetChanged();
			}
			else if( "com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action) )
			{
				if( activity.seekBar != null )
				{
					int seekPos;
					
					// A missing position extra reads as 0, which moves the bar back to the start.
					seekPos = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
		
					activity.seekBar.setProgress(seekPos);
					activity.setCurrentTimeText(TimeFormatter.format(seekPos));
				}
			}
			else if( "com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) )
			{
				String text = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
				
				// A missing or empty text falls back to the no-track string.
				if( text == null || text.length() == 0 )
				{
					text = activity.getString(R.string.no_track);
				}
				else
				{
					// While the service is stopped, a non-empty text is replaced by "" unless the
					// title already shows the no-track string. This matches what the Stopped case
					// leaves on screen.
					if( (activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) )
					{
						if( !activity.statusText.equals(activity.getString(R.string.no_track)) )
						{
							text = "";
						}
					}
				}
				
				activity.setTrackTitle(text);
			}
			else if( "com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action) )
			{
				String msg = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
				
				// A broadcast without a message leaves the title as it was.
				if( msg != null )
				{
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
