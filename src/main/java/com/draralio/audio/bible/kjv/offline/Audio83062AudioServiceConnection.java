package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83062AudioServiceConnection implements ServiceConnection {
    final Audio83062 activity;

    Audio83062AudioServiceConnection(Audio83062 audioPlayer) {
	activity = audioPlayer;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
	activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
	activity.serviceBound = true;
	activity.refreshSeekBar();
	// The paused display comes back only when the player is paused.
	if (activity.audioService.getState() == PlaybackState.Paused) {
	    activity.cacheTimer.start();
	}
	if (activity.playlist != null && activity.audioService != null) {
	    Playlist currentList = activity.audioService.getPlaylist();
	    // A missing or empty service playlist is filled with this one. Its copy of the same playlist replaces
	    // this screen's playlist and adapter instead.
	    if (currentList == null || currentList.size() == 0) {
		activity.audioService.setPlaylist(activity.playlist);
		activity.audioService.reset();
		activity.audioService.setAutoPlay(false);
	    } else if (activity.playlist.isSamePlaylist(currentList)) {
		activity.playlist = currentList;
		activity.audioService.reset();
		activity.audioService.setAutoPlay(false);
		activity.refreshViews();
		PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
		if (adapter != null) {
		    adapter.setPlaylist(currentList);
		}
	    }
	    activity.refreshViews();
	    // A start requested before binding runs only when needsInitialSync is set.
	    if (activity.needsInitialSync) {
		activity.playTrack(0);
		activity.needsInitialSync = false;
	    }
	}
	// The indicators refresh even when no playlist is set.
	activity.updateShuffleIndicator(activity.getShuffleMode());
	activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
	// Only the flag is cleared. audioService keeps its reference.
	activity.serviceBound = false;
    }
}
