package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connect to cache service
final class Audio83060CacheServiceConnection implements ServiceConnection {
	/** Reference to main activity. */
	final Audio83060 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param a Reference to main activity.
	 */
	Audio83060CacheServiceConnection(Audio83060 a) {
		activity = a;
	}
	
	@ Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// Each activity switches the shared cache service to its own file name, so Audio83060 and
		// Audio83061 keep separate caches.
		activity.cacheBound = true;
		// Selects the cache file of this activity
		activity.cacheService.switchCache("Audio83060_cache.dat");
		activity.refreshViews();
	}

	@ Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.cacheBound = false;
		activity.cacheService = null;
		activity.refreshViews();
	}
}
