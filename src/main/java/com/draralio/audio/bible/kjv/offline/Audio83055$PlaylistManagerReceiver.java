/*
 * Reacts to the playlist manager service's broadcasts on behalf of Audio83055. A loaded or
 * expanded playlist is read from the manager's static slot, given the repeat and shuffle modes
 * stored in preferences, handed to the audio service and shown in the list. When no saved playlist
 * could be loaded, the activity is asked to expand one, and that result returns here as
 * PLAYLIST_EXPANDED. Errors matter only during expansion, where they stop the refresh spinner.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Custom broadcast receiver for receiving messages from asynchronous services to Activities.
 */
public class Audio83055$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio83055 activity;

	public Audio83055$PlaylistManagerReceiver(Audio83055 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		PlaylistStatus status;

		if ("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced: true when the service has no playlist
			// or holds one matching the playlist about to be replaced, in which case the service
			// is switched to the new list below.
			boolean isGettingTracks = activity.audioService != null &&
								      (activity.audioService.getPlaylist() == null ||
								      activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Modes come from preferences, so the user's stored choice overrides whatever the
            // loaded playlist carried.
            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder shuffle = activity.getShuffleMode();
			Playlist newList = Audio83055_PlaylistManager.getPlaylist();
			if (newList != null) {
				activity.playlist = newList;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(shuffle);

				// syncServicePlaylist carries the service's current index and state into the new
				// list before the adapter redraws, so the right row is marked.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIcons();
				// The reloaded list is written back through the manager; the expanded branch skips
				// this because expandPlaylist already asks for SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (isGettingTracks) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}

				activity.updateSeekBar();

				// Like the Paused handling in the playback receiver, a paused service playing this
				// playlist gets its progress ticker running again after the reload.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startProgressTicker();
				}
			}
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// No usable saved playlist, so the activity rebuilds it from resources; that result
        	// comes back as PLAYLIST_EXPANDED.
        	activity.expandPlaylist();
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	boolean isGettingTracks = activity.audioService != null &&
                                   (activity.audioService.getPlaylist() == null ||
        			                 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder shuffle = activity.getShuffleMode();
            Playlist newList = Audio83055_PlaylistManager.getPlaylist();
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(shuffle);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIcons();
				if (isGettingTracks) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
            }

            // The spinner stops whether or not the manager returned a playlist.
            activity.hideRefreshSpinner();
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String statusText = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
        	if (statusText != null) {
	        	// valueOf throws if the status extra is not a PlaylistStatus name; only
	        	// ERROR_EXPANDING changes anything, and other statuses are ignored.
	        	status = PlaylistStatus.valueOf(statusText);
	        	switch(status) {
		        	case ERROR_EXPANDING:
		        		activity.hideRefreshSpinner();
		        		break;
		        	default:
		        		break;
	        	}
        	}
        }
	}
}
