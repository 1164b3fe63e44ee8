/*
 * Applies the playlist manager's results to the activity. Loaded and expanded both take the
 * manager's pending playlist, reapply the stored repeat and shuffle modes, sync it with the
 * service and redraw the list and icons. When the service had no playlist or the same one, the new
 * playlist is also handed to the service. A playlist that failed to load is expanded instead, and
 * both a finished expansion and an expansion error end the refresh spinner.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83072$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio83072 activity;

	public Audio83072$PlaylistManagerReceiver(Audio83072 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		

		
		if ("com.draralio.audio.bible.kjv.offline.Audio83072.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// doPlay is computed before activity.playlist is replaced, so it compares the service
			// with the old playlist.
			boolean doPlay = 
					activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// The modes come from preferences, so the user's current choices override whatever the
			// pending playlist carries.
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder order = activity.getShuffleMode();
			
			Playlist pending = Audio83072_PlaylistManager.getPlaylist();

			if (pending != null) {

				activity.playlist = pending;

				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(order);

				Audio83072.syncPlaylistWithService(activity, activity.playlist);
				Audio83072.showPlaylist(activity, 
						activity.getListView());
				
				Audio83072.updateModeIcons(activity);
				
									
				// Only the load path saves here; expandPlaylist already asked the manager to save
				// after expanding.
				activity.savePlaylist();

				if (doPlay) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}

				
				activity.updateSeekBar();
				
				// A paused service that plays this playlist gets the blinking time text again.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					Audio83072.startProgressTicker(activity);
				}
			}
			
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83072.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			
			activity.expandPlaylist();

		} else if ("com.draralio.audio.bible.kjv.offline.Audio83072.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			boolean doPlay = 
					activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder order = activity.getShuffleMode();
			
			Playlist pending = Audio83072_PlaylistManager.getPlaylist();

			if (pending != null) {

				activity.playlist = pending;

				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(order);

				Audio83072.syncPlaylistWithService(activity, activity.playlist);
				Audio83072.showPlaylist(activity, 
						activity.getListView());
				
				Audio83072.updateModeIcons(activity);
				
								
				if (doPlay) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}

			// The spinner ends even when no pending playlist was produced.
			activity.hideRefreshProgress();

		} else if ("com.draralio.audio.bible.kjv.offline.Audio83072.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.draralio.audio.bible.kjv.offline.Audio83072.PlaylistManager.broadcast.ERROR".equals(action)) {

			String status = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");

			if (status != null) {
				
				// valueOf throws on a status that is not a PlaylistStatus name; only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus statusCode = PlaylistStatus.valueOf(status);
				
				switch(statusCode) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
				
			}
		}

	}
}
