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
		host.audioService = (AudioService) ((ServiceBinder) service).a();
		host.serviceBound = true;

		host.updateSeekBar();
		Audio83112.access$3900();

		// A service already Paused gets the access$6400 step before the playlists are handled.
		if (host.audioService.u() == PlayerState.Paused) {
			Audio83112.access$6400(host);
		}

		// Handle playlist restoration
		if (host.playlist != null && host.audioService != null) {
			Playlist servicePlaylist = host.audioService.t();

			// A missing or empty service playlist is replaced by the host's. Otherwise the host
			// adopts the service's list, only when host.playlist.a(...) is true, and repoints the
			// adapter to it.
			if (servicePlaylist != null && servicePlaylist.c() != 0) {
				if (host.playlist.a(servicePlaylist)) {
					host.playlist = servicePlaylist;
					host.audioService.b();
					host.audioService.c(Audio83112.access$4600());

					Audio83112.access$4600();
					PlaylistAdapter adapter = (PlaylistAdapter) host.getListAdapter();
					if (adapter != null) {
						adapter.a(servicePlaylist);
					}
				}
			} else {
				host.audioService.a(host.playlist);
				host.audioService.b();
				host.audioService.c(Audio83112.access$4600());
			}

			Audio83112.access$4600();
			// The two follow-up steps run after reconciliation and only while initialLoadPending
			// is set.
			if (host.initialLoadPending) {
				Audio83112.access$7200(host);
				Audio83112.access$7300(host);
			}
		}

		Audio83112.access$6700(host);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		host.serviceBound = false;
	}
}
