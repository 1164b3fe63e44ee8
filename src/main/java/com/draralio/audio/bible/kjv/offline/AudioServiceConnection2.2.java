package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound playback service on the activity and reconciles the activity's playlist with
 * the service's.
 */
final class AudioServiceConnection2 implements ServiceConnection {
	final Audio83101 audio;
	
	AudioServiceConnection2(Audio83101 audio)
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
		Audio83101.updatePlaybackUi();
		// Sync the UI with the Playback State
		if (audio.audioService.getPlaybackState() == PlaybackState.Paused) {
			Audio83101.handlePausedState(audio);
		}
		
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			
			// A service with no playlist, or an empty one, takes the activity's playlist and
			// starts at the current index.
			if (playlist == null || playlist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refreshPlaylist();
				audio.audioService.playTrackAt(Audio83101.getCurrentTrackIndex());
			} else if (audio.playlist.differsFrom(playlist)) {
				// Replace playlist array
				audio.playlist = playlist;
				audio.audioService.refreshPlaylist();
				audio.audioService.playTrackAt(Audio83101.getCurrentTrackIndex());
				Audio83101.getCurrentTrackIndex();
				
				// Update adapter (don't set, we already have one)
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			
			Audio83101.getCurrentTrackIndex();
			// Complete syncing of data that required audioService to be connected before it could be accessed
			if (audio.pendingSyncWithService) {
				Audio83101.restorePlaybackPosition(audio);
				Audio83101.syncPlaylistWithService(audio);
			}
		}
		// Runs even when the activity has no playlist.
		Audio83101.finishServiceConnect(audio);
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName classname)
	{
		// Only the flag is cleared; audioService keeps its last reference.
		audio.isServiceBound = false;
	}
}
