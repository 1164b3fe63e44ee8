package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connects to the playback service.
final class Audio83061StreamServiceConnection implements ServiceConnection {
	/** Reference to main activity. */
	final Audio83061 activity;
	
	Audio83061StreamServiceConnection(Audio83061 a) {activity = a;}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be the local ServiceBinder. Any other binder fails this cast with
		// ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();
		// Only a paused service leads to this call; other playback states skip it.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.cacheTimer.start();
		}
		if (activity.playlist != null) {
			if (activity.audioService != null) {
				Playlist serviceList = activity.audioService.getPlaylist();
				// A non-empty service copy of this playlist wins. A missing or empty one is
				// replaced by the activity's list.
				if (serviceList != null && serviceList.size() != 0) {
					// take the service's copy of the same playlist
					if (activity.playlist.isSamePlaylist(serviceList)) {
						// The activity adopts the service's list, and the adapter follows it below
						// so the rows match what plays.
						activity.playlist = serviceList;
						activity.audioService.reset();
						activity.audioService.setAutoPlay(false);
						activity.refreshViews();
						// If there is already an adapter start updating it
						PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(serviceList);
						}
					}
				} else {
					// Assign the activity's playlist to the service
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
					activity.audioService.setAutoPlay(false);
				}
				activity.refreshViews();
				if (activity.needsInitialSync) {
					activity.playTrack(0);
					activity.needsInitialSync = false;
				}
			}
		}
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
