package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionB implements ServiceConnection {
	final Audio83114 activity;

	PlaybackServiceConnectionB(Audio83114 activity) {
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
		Audio83114.refreshControls();

		// Update user interface with initial status.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio83114.showPausedState(activity);
		}

		// Get the current playlist. Copy the user playlist to the service if
		// the service has none.
		if ((activity.playlist != null) && (activity.audioService != null)) {
			final Playlist svcList = activity.audioService.getPlaylist();
			// An empty service playlist is treated like a missing one: the activity's list is
			// pushed to the service.
			if (svcList == null || svcList.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.applyPlaylist();
				activity.audioService.setPlaybackOption(Audio83114
						.getPlaybackOption());
			} else if (activity.playlist.differsFrom(svcList)) {
				activity.playlist = svcList;
				activity.audioService.applyPlaylist();
				activity.audioService.setPlaybackOption(Audio83114
						.getPlaybackOption());
				Audio83114.getPlaybackOption();
				// Update the list adapter if playlist is changed.
				final PlaylistAdapter adapter = (PlaylistAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(svcList);
				}
			}
			Audio83114.getPlaybackOption();
			// A pending sync is handled only when both the playlist and the service exist.
			// Otherwise it stays pending.
			if (activity.needsPlaylistSync) {
				Audio83114.syncPlaylist(activity);
				Audio83114.finishPlaylistSync(activity);
			}
		}
		Audio83114.updatePlaybackControls(activity);
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		// Only the flag is cleared. audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
