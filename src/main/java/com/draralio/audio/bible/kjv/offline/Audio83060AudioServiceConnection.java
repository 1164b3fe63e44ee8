package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects to the playback service.
 */
final class Audio83060AudioServiceConnection implements ServiceConnection {
	/** Reference to main activity. */
	final Audio83060 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param a Reference to main activity.
	 */
	Audio83060AudioServiceConnection(Audio83060 a) {
		activity = a;
	}
	
	@ Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// The binder must be the local ServiceBinder. Any other binder fails this cast with
		// ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		
		activity.refreshSeekBar();
		
		// If playback is paused when reconnecting to the service
		if (activity.audioService.getState() == PlaybackState.Paused) {
			// Only a paused service leads to this call; other playback states skip it.
			activity.cacheTimer.start();
		}

		if (activity.playlist != null) {
			if (activity.audioService != null) {
				Playlist serviceList = activity.audioService.getPlaylist();
				
				// A missing or empty service playlist is replaced by the activity's list.
				// Otherwise the service's copy of the same playlist wins.
				if (serviceList != null && serviceList.size() != 0) {
					// the service's copy of the same playlist replaces the current one
					if (activity.playlist.isSamePlaylist(serviceList)) {
						// The activity adopts the service's list, and the adapter is pointed at it
						// below so the rows match what plays.
						activity.playlist = serviceList;

						activity.audioService.reset();

						activity.audioService.setAutoPlay(false);
						activity.refreshViews();

						// If there is already an adapter start updating it
						PlaylistAdapter adapter = (PlaylistAdapter) activity
								.getListAdapter();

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

	@ Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.serviceBound = false;
	}
}
