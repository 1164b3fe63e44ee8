package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	final Audio83116 audio;

	AudioServiceConnection(Audio83116 audio) {
		this.audio = audio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService; anything else throws
		// ClassCastException.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		audio.updatePlaybackViews();
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.showPausedState();
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			// An empty service takes this playlist; a service holding a playlist from another
			// source keeps it untouched.
			if (playlist == null || playlist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.reloadPlaylist();
				audio.audioService.setCurrentIndex(audio.getPlaylistPosition());
			} else {
				if (audio.playlist.hasSameSource(playlist)) {
					// On a matching source, the service's instance replaces the local one so both
					// share it, and the adapter is pointed at it too.
					audio.playlist = playlist;
					audio.audioService.reloadPlaylist();
					audio.audioService.setCurrentIndex(audio.getPlaylistPosition());
					audio.getPlaylistPosition();
					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			}
			audio.getPlaylistPosition();
			if (audio.needsPlaylistSync) {
				audio.syncPlaylistState();
				audio.syncPlaylistUi();
			}
		}
		audio.refreshPlaybackControls();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		// Only the flag is cleared; audioService keeps its last reference.
		audio.serviceBound = false;
	}
}
