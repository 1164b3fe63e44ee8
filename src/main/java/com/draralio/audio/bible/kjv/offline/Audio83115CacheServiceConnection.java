/*
 * Attaches the activity to the audio cache service, points the service at this activity's own
 * cache file and refreshes the views. On disconnect it drops the reference and refreshes again.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83115CacheServiceConnection implements ServiceConnection {
	final Audio83115 activity;
	
	Audio83115CacheServiceConnection(Audio83115 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(final ComponentName className,
			final IBinder svc) {
		// Get the service instance.
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) svc)
				.getService();
		activity.refreshRequested = true;
		
		// Switch to this activity's cache file.
		activity.audioCacheService.switchCache("Audio83115_cache.dat");
		
		activity.refreshViews();
	}
	
	@Override
	public void onServiceDisconnected(final ComponentName className) {
		activity.refreshRequested = false;
		
		// Set to null so that code checking audioCacheService stops using the lost service.
		activity.audioCacheService = null;
		
		activity.refreshViews();
	}
}
