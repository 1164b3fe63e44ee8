/*
 * Handles the playlist manager service's broadcasts for Audio83102. A loaded or expanded playlist
 * is read from Audio83102_PlaylistManager's static current playlist, given the saved repeat and
 * shuffle modes, and installed as the activity's playlist and list contents. A failed load
 * triggers expandPlaylist, whose outcome returns here as PLAYLIST_EXPANDED or ERROR, and an
 * expansion error hides the refresh spinner. Only the loaded branch saves the playlist again and
 * restarts the paused indicator.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83102$PlaylistManagerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if ("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) { //$NON-NLS-1$

			// Hand the new playlist to the service only if it has no playlist
			// or one equivalent to the current one
			boolean applyToService = true;
			// applyToService is decided before activity.playlist is replaced, so isSamePlaylist
			// compares the service's playlist with the previous one.
			if (activity.audioService == null) {
				applyToService = false;
			} else if (activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				applyToService = false;
			}

			PlayOrder playMode = activity.getPlaylistMode();
			RepeatMode repeatMode = activity.getRepeatMode();
			// A null current playlist skips all updates and leaves the old list on screen.
			Playlist value = Audio83102_PlaylistManager.getCurrentPlaylist();
			if (value != null) {

				activity.playlist = value;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);

				// syncServicePlaylist carries the service's current index and state into the new
				// playlist before handing it over, unless the service holds an unrelated playlist.
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				// The expand branch skips this because expandPlaylist already sends
				// SAVE_AFTER_EXPANDING with its request.
				activity.savePlaylist();

				if (applyToService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}

				// Refresh the playback controls after the AudioService is updated
				activity.refreshPlaybackControls();

				// If the last state was paused, start the progress indicator
				if (activity.audioService == null)
					;
				else if (activity.isPlaylistPlaying() && activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressIndicator == null)
						;
					else {
						activity.progressIndicator.start();
					}
				}
			}
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) { //$NON-NLS-1$
			// A playlist that wasn't loaded is rebuilt by expandPlaylist, which also shows the
			// refresh spinner.
			activity.expandPlaylist();
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) { //$NON-NLS-1$

			// Hand the new playlist to the service only if it has no playlist
			// or one equivalent to the current one
			boolean applyToService = true;
			if (activity.audioService == null) {
				applyToService = false;
			} else if (activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				applyToService = false;
			}

			PlayOrder playMode = activity.getPlaylistMode();
			RepeatMode repeatMode = activity.getRepeatMode();
			Playlist value = Audio83102_PlaylistManager.getCurrentPlaylist();
			if (value != null) {

				activity.playlist = value;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);

				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				if (applyToService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			// The spinner shown by expandPlaylist is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) { //$NON-NLS-1$

		} else if ("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.ERROR".equals(action)) { //$NON-NLS-1$
			String statusString = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS"); //$NON-NLS-1$
			if (statusString == null) {
			} else {

				// valueOf throws on an unknown status name. Only ERROR_EXPANDING is acted on;
				// other statuses are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
				}
			}
		}
	}

	final Audio83102 activity;

	public Audio83102$PlaylistManagerReceiver(Audio83102 activity) {
		super();
		this.activity = activity;
	}
}
