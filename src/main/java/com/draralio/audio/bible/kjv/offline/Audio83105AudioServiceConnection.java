/*
 * Stores the bound audio service in the activity and syncs the seek bar, the play/pause buttons
 * and the blink timer with it. It then reconciles playlists: a service list that matches the
 * activity's is adopted in its place, and a missing or empty one receives the activity's list.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83105AudioServiceConnection implements ServiceConnection {

	final Audio83105 audio;

	Audio83105AudioServiceConnection(final Audio83105 audio) {
		this.audio = audio;
	}

	@Override
	public void onServiceConnected(final ComponentName className, final IBinder serviceBinder) {
		final ServiceBinder binder = (ServiceBinder) serviceBinder;
		audio.audioService = (AudioService) binder.getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();
		audio.updatePlayPauseVisibility(audio.audioService.isPlaying());
		// A paused service starts the blinking of the time label.
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.progressFader.start();
		}
		if (audio.playlist != null && audio.audioService != null) {
			final Playlist service = audio.audioService.getPlaylist();
			if (service != null && service.size() != 0) {
				// On a match the service's own instance replaces the activity's copy and goes to
				// the adapter, so both sides hold one object.
				if (audio.playlist.isSamePlaylist(service)) {
					audio.playlist = service;
					audio.audioService.reset();
					audio.refreshViews();
					final PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(service);
					}
				}
			}
			else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.reset();
			}
			audio.refreshViews();
			if (audio.needsInitialScroll) {
				audio.updateListAdapter(audio.getListView());
			}
		}
		audio.updateShuffleIcon(audio.getShuffleMode());
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		// Only the flag is cleared; audioService keeps its last reference.
		audio.serviceBound = false;
	}
}
