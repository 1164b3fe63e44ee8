package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the audio service on the host and reconciles the two playlists once bound.
 */
final class Audio83111AudioConnection implements ServiceConnection {
	final Audio83111 host;

	Audio83111AudioConnection(Audio83111 host) {
		this.host = host;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		host.audioService = (AudioService) ((ServiceBinder) service).getService();
		host.audioBound = true;

		host.updateSeekBar();
		Audio83111.showPlayingState(host, host.audioService.isPlaying());

		// A service already in the Paused state starts the progress ticker before the playlists are
		// handled.
		if (host.audioService.getState() == PlaybackState.Paused) {
			Audio83111.startProgressTicker(host);
		}

		// Handle playlist restoration
		if (host.playlist != null && host.audioService != null) {
			Playlist servicePlaylist = host.audioService.getPlaylist();

			// A missing or empty service playlist is replaced by the host's. Otherwise the host
			// adopts the service's list, only when host.playlist.isSamePlaylist(...) is true, and repoints the
			// adapter to it.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (host.playlist.isSamePlaylist(servicePlaylist)) {
					host.playlist = servicePlaylist;
					host.audioService.reset();
					host.audioService.setAutoPlay(false);
					host.refreshViews();

					PlaylistAdapter adapter = (PlaylistAdapter) host.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				host.audioService.setPlaylist(host.playlist);
				host.audioService.reset();
				host.audioService.setAutoPlay(false);
			}

			host.refreshViews();
			// The playlist is shown again only after reconciliation and only while
			// needsPlaylistSync is set.
			if (host.needsPlaylistSync) {
				Audio83111.showPlaylist(host, host.getListView());
			}
		}

		Audio83111.updateModeIcons(host);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		host.audioBound = false;
	}
}
