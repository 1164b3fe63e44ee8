package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the audio service on the host and reconciles the two playlists once bound.
 */
final class Audio83112AudioConnection implements ServiceConnection {
	final Audio83112 host;

	Audio83112AudioConnection(Audio83112 host) {
		this.host = host;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		host.audioService = (AudioService) ((ServiceBinder) service).getService();
		host.serviceBound = true;

		host.updateSeekBar();
		host.updatePlayPauseButtons(host.audioService.isPlaying());

		// A service already Paused starts the blinking time before the playlists are handled.
		if (host.audioService.getState() == PlaybackState.Paused) {
			host.positionTicker.start();
		}

		// Handle playlist restoration
		if (host.playlist != null && host.audioService != null) {
			Playlist servicePlaylist = host.audioService.getPlaylist();

			// A missing or empty service playlist is replaced by the host's. Otherwise the host
			// adopts the service's list, only when it is the same playlist, and repoints the
			// adapter to it.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (host.playlist.isSamePlaylist(servicePlaylist)) {
					host.playlist = servicePlaylist;
					host.audioService.reset();
					host.refreshViews();

					PlaylistAdapter adapter = (PlaylistAdapter) host.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				host.audioService.setPlaylist(host.playlist);
				host.audioService.reset();
			}

			host.refreshViews();
			// The two follow-up steps run after reconciliation and only while initialLoadPending
			// is set.
			if (host.initialLoadPending) {
				host.refreshList(host.getListView());
			}
		}

		host.updateShuffleIndicator(host.getShuffleMode());
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		host.serviceBound = false;
	}
}
