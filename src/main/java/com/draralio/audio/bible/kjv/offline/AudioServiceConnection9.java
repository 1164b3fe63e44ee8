package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9 implements ServiceConnection {
    final Audio83062 activity;

    AudioServiceConnection9(Audio83062 audioPlayer) {
	activity = audioPlayer;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
	activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
	activity.serviceBound = true;
	activity.refreshSeekBar();
	// Seek polling is stopped on every connect. handlePausedService runs only when the player is
	// paused.
	activity.stopSeekUpdates();
	if (activity.audioService.getPlayerState() == PlayerState.Paused) {
	    activity.handlePausedService();
	}
	if (activity.playlist != null && activity.audioService != null) {
	    Playlist currentList = activity.audioService.getPlaylist();
	    // A missing or empty service playlist is filled with this one. A different one replaces
	    // this screen's playlist and adapter instead.
	    if (currentList == null || currentList.size() == 0) {
		activity.audioService.setPlaylist(activity.playlist);
		activity.audioService.prepare();
		activity.audioService.setStartPosition(activity.getStoredPosition());
	    } else if (activity.playlist.isDifferentFrom(currentList)) {
		activity.playlist = currentList;
		activity.audioService.prepare();
		activity.audioService.setStartPosition(activity.getStoredPosition());
		activity.getStoredPosition();
		PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
		if (adapter != null) {
		    adapter.setPlaylist(currentList);
		}
	    }
	    activity.getStoredPosition();
	    // The initial playlist and cache load only when needsInitialSync is set.
	    if (activity.needsInitialSync) {
		activity.loadInitialPlaylist();
		activity.loadInitialCache();
	    }
	}
	// The cache status refresh runs even when no playlist is set.
	activity.refreshCacheStatus();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
	// Only the flag is cleared. audioService keeps its reference.
	activity.serviceBound = false;
    }
}
