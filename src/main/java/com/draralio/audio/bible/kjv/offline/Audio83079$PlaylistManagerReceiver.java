/*
 * Applies Audio83079_PlaylistManager results to Audio83079. A loaded or expanded playlist is read
 * from the manager's static current playlist. It then gets the repeat and shuffle modes stored in
 * preferences, is matched to the service's playback state, and is shown. A not-loaded result
 * starts an expansion. The end of an expansion, successful or failed, hides the refresh spinner.
 * Only the loaded branch saves the playlist back, because expansion requests already ask the
 * manager to save.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83079$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio83079 activity;
	
	public Audio83079$PlaylistManagerReceiver(final Audio83079 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old screen playlist. The service is resynced only when it had no playlist
			// or was playing this screen's.
			boolean syncService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Modes come from preferences and are copied onto the new playlist, so it keeps the
			// user's choices.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			// getCurrentPlaylist is static; a null result leaves the screen unchanged.
			final Playlist p = Audio83079_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				// Transfer state
				activity.transferPlaybackState(activity.playlist);
				
				activity.updateListAdapter(activity.getListView());
			    activity.updateShuffleIcon(activity.getShuffleMode());
			    activity.updateRepeatIcon(activity.getRepeatMode());
			    // The loaded playlist, now carrying the modes and the transferred state, is saved
			    // back through the manager.
			    activity.savePlaylist();

				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			    activity.refreshControls();
				// A paused service on this playlist restarts the progress timer, as the service
				// receiver does on Paused.
				if (activity.audioService != null && activity.canSeek() && activity.audioService.getState() == PlaybackState.Paused) {
				    if (activity.progressDisplay != null) activity.progressDisplay.start();
				}
			}
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to a full expansion from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			final Playlist p = Audio83079_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);

				// Transfer state
				activity.transferPlaybackState(activity.playlist);

				activity.updateListAdapter(activity.getListView());
			    activity.updateShuffleIcon(activity.getShuffleMode());
			    activity.updateRepeatIcon(activity.getRepeatMode());

				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshSpinner();
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83079.PlaylistManager.broadcast.ERROR".equals(action)) {
			String playlistStatusString = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
			if (playlistStatusString != null) {
				// The STATUS extra must name a PlaylistStatus constant, and only ERROR_EXPANDING
				// has an effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);
				switch (playlistStatus) {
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
