/*
 * Runs when the playback service binds or unbinds. On connect it stores the service, marks it
 * bound, syncs the seek bar and the play/pause buttons, and starts the progress ticker when
 * playback is paused. It also reconciles the playlists when the activity has one. On disconnect it
 * clears only serviceBound.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83115PlaybackServiceConnection implements ServiceConnection {
	final Audio83115 activity;
	
	Audio83115PlaybackServiceConnection(Audio83115 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(final ComponentName className,
			final IBinder svc) {
		// Get the service instance.
		activity.audioService = (AudioService) ((ServiceBinder) svc)
				.getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		activity.updatePlayPauseButtons(activity.audioService.isPlaying());
		
		// Update user interface with initial status.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.progressTicker.start();
		}
		
		// Get the current playlist. Copy the user playlist to the service if
		// the service has none.
		if ((activity.playlist != null) && (activity.audioService != null)) {
			final Playlist svcList = activity.audioService.getPlaylist();
			// A service with no tracks receives the activity's playlist and is reset to it.
			if (svcList == null || svcList.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.reset();
			} else if (activity.playlist.isSamePlaylist(svcList)) {
				activity.playlist = svcList;
				activity.audioService.reset();
				activity.refreshViews();
				// Update the list adapter if playlist is changed.
				final PlaylistAdapter adapter = (PlaylistAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(svcList);
				}
			}
			activity.refreshViews();
			if (activity.needsPlaylistSync) {
				activity.bindListView(activity.getListView());
			}
		}
		activity.updateShuffleIcon(activity.getShuffleMode());
	}
	
	@Override
	public void onServiceDisconnected(final ComponentName className) {
		activity.serviceBound = false;
	}
}
