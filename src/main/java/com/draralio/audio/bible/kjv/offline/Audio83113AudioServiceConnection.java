package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the service, syncs the seek bar and paused state, then reconciles the playlist
 * between the service and the activity.
 */
final class Audio83113AudioServiceConnection implements ServiceConnection
{
	final Audio83113 activity;
	
	Audio83113AudioServiceConnection(Audio83113 audio)
	{
		activity = audio;
	}
	
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder wrapping an AudioService, or the casts throw
		// ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
	
		/* Because play may well be already active */
		activity.updateSeekBar();
		activity.updatePlayPauseButtons(activity.audioService.isPlaying());
		
		// A paused service gets the paused UI at once, since no playback callback will come.
		if (activity.audioService.getState() == PlaybackState.Paused)
		{
			activity.blinkTimer.start();
		}
		
		/* Sync the playlist between the service and the list adapter. */
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist audioServicePlaylist = activity.audioService.getPlaylist();
			
			if (audioServicePlaylist != null && audioServicePlaylist.size() != 0)
			{
				/* Service has a non-empty playlist, take it over if it is the same playlist. */
				if (activity.playlist.isSamePlaylist(audioServicePlaylist))
				{
					// A non-empty service playlist wins; the activity and the adapter both switch
					// to that same object.
					activity.playlist = audioServicePlaylist;
					
					activity.audioService.reset();
					activity.refreshViews();
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
						
					if (adapter != null)
					{
						adapter.setPlaylist(audioServicePlaylist);
					}
				}
			}
			else
			{
				/* Service has no playlist, hand it ours. */
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.reset();
			}
			
			activity.refreshViews();
			
			// The saved playlist and playback are restored only after binding, and only while
			// needsInitialScroll is set.
			if (activity.needsInitialScroll)
			{
				
				activity.populateList(activity.getListView());
			}
		}

		activity.updateShuffleIcon(activity.getPlayOrder());
	}
	
	public void onServiceDisconnected(ComponentName name)
	{
	
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
