/*
 * Service connection for the playback service. On connect it stores the service, syncs the seek
 * bar, the play/pause buttons and the shuffle icon, and reconciles playlists. A service with no
 * playlist, or an empty one, gets the screen's playlist. A service holding the same playlist has
 * its instance adopted by the screen and its adapter. On disconnect only serviceBound is cleared.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83116PlaybackConnection implements ServiceConnection {

	final Audio83116 audio;

	Audio83116PlaybackConnection(Audio83116 audio) {
		this.audio = audio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		audio.updatePlayPauseButtons(audio.audioService.isPlaying());
		// The progress ticker is started only when the service reports the Paused state.
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.progressTicker.start();
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			// With no playlist, or an empty one, on the service side, the screen's playlist is
			// handed over and the service is reset.
			if (playlist == null || playlist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.reset();
			} else {
				// Adopting the service's instance means the screen, its adapter and the service
				// all share one playlist object. When the playlists differ, neither side is
				// replaced.
				if (audio.playlist.isSamePlaylist(playlist)) {
					audio.playlist = playlist;
					audio.audioService.reset();
					audio.refreshViews();
					PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			}
			audio.refreshViews();
			// When needsPlaylistSync is set, the list view is bound again after the playlist work
			// above.
			if (audio.needsPlaylistSync) {
				audio.bindListView(audio.getListView());
			}
		}
		audio.updateShuffleIcon(audio.getShuffleMode());
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		// Only the flag is cleared; the audioService reference is kept.
		audio.serviceBound = false;
	}
}
