package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects to the playback service.
 */
final class AudioServiceConnection8 implements ServiceConnection {
	/** Reference to main activity. */
	final Audio83060 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param a Reference to main activity.
	 */
	AudioServiceConnection8(Audio83060 a) {
		activity = a;
	}
	
	@ Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// The binder must be the local ServiceBinder. Any other binder fails this cast with
		// ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;
		
		activity.refreshSeekBar();

		Audio83060.access$3900();
		
		// If playback is paused when reconnecting to the service
		if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
			// Only a paused service leads to this call; other playback states skip it.
			Audio83060.access$6400(activity);
		}

		if (activity.playlist != null) {
			if (activity.audioService != null) {
				Playlist serviceList = activity.audioService.getPlaylist();
				
				// A missing or empty service playlist is replaced by the activity's list.
				// Otherwise the service's list wins when the two differ.
				if (serviceList != null && serviceList.size() != 0) {
					// Note, we might need to load a new playlist if the current one is different
					if (activity.playlist.differsFrom(serviceList)) {
						// The activity adopts the service's list, and the adapter is pointed at it
						// below so the rows match what plays.
						activity.playlist = serviceList;

						activity.audioService.preparePlaylist();

						activity.audioService.attachClient(Audio83060.access$4600());
						Audio83060.access$4600();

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
					
					activity.audioService.preparePlaylist();

					activity.audioService.attachClient(Audio83060.access$4600());
				}

				Audio83060.access$4600();
				
				if (activity.needsInitialSync) {
					Audio83060.access$7200(activity);
					
					Audio83060.access$7300(activity);
				}
			}
		}
		
		Audio83060.access$6700(activity);
	}

	@ Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.serviceBound = false;
	}
}
