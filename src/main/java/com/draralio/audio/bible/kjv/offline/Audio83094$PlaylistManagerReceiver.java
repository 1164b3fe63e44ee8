/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * taken from Audio83094_PlaylistManager.getCurrentPlaylist and given the saved repeat and shuffle
 * modes. It is then pushed into the audio service through syncPlaylist and shown in the list. The
 * loaded branch also saves the playlist and restarts progress updates when the service is paused
 * on it; the expanded branch ends by hiding the refresh spinner. A failed load starts an
 * expansion, and an expansion error only hides the spinner.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83094$PlaylistManagerReceiver extends BroadcastReceiver
{

	/**
	 * The activity whose playlist, list and service this receiver updates.
	 */
	final Audio83094 activity;
	
	
	
	public Audio83094$PlaylistManagerReceiver(Audio83094 activity)
	{
		super();
		
		this.activity = activity;
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if( "com.draralio.audio.bible.kjv.offline.Audio83094.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) )
		{
			// updateService is decided before activity.playlist is replaced, by comparing the
			// service's playlist with the old one. A service with no playlist counts as a match,
			// and no service gives false.
			boolean updateService = false;
			
			if( activity.audioService != null )
			{
				boolean match = true;
				Playlist servicePlaylist = activity.audioService.getPlaylist();
				
				if( servicePlaylist != null )
					match = servicePlaylist.isSamePlaylist(activity.playlist);
				
				updateService = match;
			}
							
			RepeatMode repeatMode;
			PlayOrder playOrder;
			// Modes are read from shared preferences and laid over whatever the stored playlist
			// carried.
			repeatMode = activity.getRepeatMode();
			playOrder = activity.getShuffleMode();
						
			Playlist p = Audio83094_PlaylistManager.getCurrentPlaylist();
			
			// A null playlist leaves activity.playlist and the list unchanged.
			if( p != null )
			{
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncPlaylist(activity.playlist);
				
				activity.refreshListAdapter(activity.getListView());
								
				activity.updateIndicators();

				activity.savePlaylist();
				
				// updateService can only be true when audioService was non-null above, so the
				// service is used without a further null check.
				if( updateService )
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				
				activity.updateSeekBar();
				
				if( activity.audioService != null )
				{
					// A service paused on this playlist gets progressUpdater restarted, as a
					// Paused state broadcast would do.
					if( activity.isPlaylistPlaying() && (activity.audioService.getState() == PlaybackState.Paused) )
					{
						activity.startProgressUpdates();
					}
				}

			}
			
		}
		else if( "com.draralio.audio.bible.kjv.offline.Audio83094.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) )
		{
			// Nothing could be loaded, so the playlist is rebuilt from the resource arrays;
			// expandPlaylist sends EXPAND and shows the refresh spinner.
			activity.expandPlaylist();
		}
		else if( "com.draralio.audio.bible.kjv.offline.Audio83094.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) )
		{
			// Same steps as PLAYLIST_LOADED, except the playlist is not saved here and progress
			// updates are not restarted.
			boolean updateService = false;
			RepeatMode repeatMode;
			PlayOrder playOrder;

			if( activity.audioService != null )
			{
				boolean match = true;
				Playlist servicePlaylist = activity.audioService.getPlaylist();
				
				if( servicePlaylist != null )
					match = servicePlaylist.isSamePlaylist(activity.playlist);
				
				updateService = match;
			}
			
			repeatMode = activity.getRepeatMode();
			playOrder = activity.getShuffleMode();

			Playlist p = Audio83094_PlaylistManager.getCurrentPlaylist();
			
			if( p != null )
			{
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				
				activity.syncPlaylist(activity.playlist);
				
				activity.refreshListAdapter(activity.getListView());
								
				activity.updateIndicators();

				if( updateService )
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}

			// Runs whether or not a playlist came back, so the spinner is cleared once the
			// expansion ends.
			activity.hideRefreshProgress();
		}
		else if( "com.draralio.audio.bible.kjv.offline.Audio83094.PlaylistManager.broadcast.ERROR".equals(action) )
		{
			String statusName;
			
			// The status extra names a PlaylistStatus constant; valueOf throws on an unknown name.
			// Only ERROR_EXPANDING has any effect.
			statusName = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
			
			if( statusName != null )
			{
				PlaylistStatus status;
				
				status = PlaylistStatus.valueOf(statusName);
				
				switch( status )
				{
					case ERROR_EXPANDING :
						activity.hideRefreshProgress();
					break;
					default :
					break;
				}
			}
		}
	}


}
