/*
 * Reacts to the playlist manager's broadcasts on behalf of the activity it was built with, reading
 * and writing that activity's fields directly. After a load or an expansion it takes the playlist
 * the manager holds, gives it the stored repeat and shuffle modes, syncs it into the audio service
 * and redraws the list and indicators. A failed load starts an expansion, and an expansion error
 * hides the refresh spinner. The activity registers it in onStart and unregisters it in onStop.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// This class handles broadcast intents from the PlaylistManager.
public class Audio83057$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio83057 activity;

	public Audio83057$PlaylistManagerReceiver(Audio83057 activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		if ("com.draralio.audio.bible.kjv.offline.Audio83057.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			boolean playlistIsCurrent;
			
			if (activity.audioService != null)
			{
				// Computed before activity.playlist is replaced, so the service's list is compared
				// against the old playlist. A bound service that has no playlist yet also counts
				// as current.
				playlistIsCurrent = (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) ? true : false;
			}
			else
			{
				playlistIsCurrent = false;
			}

			// Read before the swap so the loaded playlist takes the modes stored in preferences,
			// not the ones it was saved with.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			final Playlist newPlaylist = Audio83057_PlaylistManager.getPlaylist();
			
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateIndicators();
				
				// Save the playlist, so an expanded playlist isn't lost.
				activity.savePlaylist();
				
				// playlistIsCurrent is false whenever audioService is null, so the service
				// reference is non-null inside this block.
				if (playlistIsCurrent)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				
				activity.updateSeekBar(); // Must be called after the AudioService's playlist has been set
				
				// A paused track from this playlist resumes the blinking time display after the
				// list was rebuilt.
				if (activity.audioService != null && activity.isPlayingPlaylist() 
						&& activity.audioService.getState() == PlaybackState.Paused)
				{
					activity.startMarquee();
				}
			}
		}
		else if ("com.draralio.audio.bible.kjv.offline.Audio83057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No saved playlist could be loaded, so expand it.
			activity.expandPlaylist();
		}
		else if ("com.draralio.audio.bible.kjv.offline.Audio83057.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean playlistIsCurrent;

			if (activity.audioService != null)
			{
				// Same decision as in the load branch. Unlike that branch, this one doesn't call
				// savePlaylist, because the expand request asked the manager to save after
				// expanding.
				playlistIsCurrent = (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) ? true : false;
			}
			else
			{
				playlistIsCurrent = false;
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			final Playlist newPlaylist = Audio83057_PlaylistManager.getPlaylist();
			
			if (newPlaylist != null)
			{	
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateIndicators();
				
				if (playlistIsCurrent)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}

			// Runs even when the manager returned no playlist, so the spinner never outlives the
			// expansion.
			activity.hideExpandingProgress();
		}
		else if ("com.draralio.audio.bible.kjv.offline.Audio83057.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{}
		else if ("com.draralio.audio.bible.kjv.offline.Audio83057.PlaylistManager.broadcast.ERROR".equals(action))
		{
			final String statusName = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
			if (statusName != null)
			{
				// valueOf throws IllegalArgumentException for a status name that isn't a
				// PlaylistStatus constant.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusName);

				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideExpandingProgress();
					break;
					
				default:
					break;
				}
			}
		}
	}
}
