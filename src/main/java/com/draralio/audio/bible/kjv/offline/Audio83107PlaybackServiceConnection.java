/*
 * Connects Audio83107 to its playback service. On connection it stores the AudioService, marks it
 * bound, pushes the playing and paused state into the controls, and then reconciles the two
 * playlists. A service with no tracks receives the activity's playlist. A service that already
 * holds the same playlist lends its own instance to the activity and to the list adapter.
 * Disconnection only clears serviceBound and leaves the service reference set.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83107PlaybackServiceConnection implements ServiceConnection {
	final Audio83107 activity;

	Audio83107PlaybackServiceConnection(Audio83107 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name,
			IBinder binder) {
		activity.service = (AudioService) ((ServiceBinder) binder).getService();
		activity.serviceBound = true;
		activity.onServiceBound();
		Audio83107.updateNowPlaying(activity, activity.service.isPlaying());
		if (activity.service.getState() == PlaybackState.Paused)
			Audio83107.onPaused(activity);
		if (activity.playlist != null && activity.service != null) {
			Playlist playlist = activity.service.getPlaylist();
			// When the service holds a different, non-empty playlist, neither branch runs, so the
			// service keeps its own list and only the views are refreshed.
			if (playlist == null || playlist.size() == 0) {
				activity.service.setPlaylist(activity.playlist);
				activity.service.reset();
				activity.service.setAutoPlay(false);
			} else if (activity.playlist.isSamePlaylist(playlist)) {
				activity.playlist = playlist;
				activity.service.reset();
				activity.service.setAutoPlay(false);
				activity.refreshViews();
				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			activity.refreshViews();
			if (activity.restoreRequested) {
				Audio83107.showPlaylist(activity, activity.getListView());
			}
		}
		Audio83107.updateControls(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
