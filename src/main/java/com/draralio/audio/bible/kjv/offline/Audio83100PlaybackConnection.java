package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound playback service on the activity and reconciles the activity's playlist with
 * the service's.
 */
final class Audio83100PlaybackConnection implements ServiceConnection {
	final Audio83100 audio;
	
	Audio83100PlaybackConnection(Audio83100 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName classname, final IBinder binder)
	{
		// Cast the binder to get access to the service instance
		audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		audio.isServiceBound = true;
		audio.updateSeekBar();
		audio.updatePlayPauseButtons(audio.audioService.isPlaying());
		// Sync the UI with the Playback State
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.progressTicker.start();
		}
		
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			
			// A service with no playlist, or an empty one, takes the activity's playlist.
			if (playlist == null || playlist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.reset();
				audio.audioService.setAutoPlay(false);
			} else if (audio.playlist.isSamePlaylist(playlist)) {
				// Replace playlist array
				audio.playlist = playlist;
				audio.audioService.reset();
				audio.audioService.setAutoPlay(false);
				audio.refreshViews();
				
				// Update adapter (don't set, we already have one)
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			audio.refreshViews();
			// Complete syncing of data that required audioService to be connected before it could be accessed
			if (audio.pendingSyncWithService) {
				audio.refreshPlaylistList(audio.getListView());
			}
		}
		// Runs even when the activity has no playlist.
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName classname)
	{
		// Only the flag is cleared; audioService keeps its last reference.
		audio.isServiceBound = false;
	}
}
