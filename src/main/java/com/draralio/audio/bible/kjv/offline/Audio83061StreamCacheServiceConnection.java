/*
 * Binds the activity to the cache service: on connect it stores the service, marks it bound,
 * switches to this activity's own cache file and redraws; on disconnect it clears both before
 * redrawing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// connect to cache service
final class Audio83061StreamCacheServiceConnection implements ServiceConnection {
	/** Reference to main activity. */
	final Audio83061 activity;
	Audio83061StreamCacheServiceConnection(Audio83061 a) {activity = a;}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheBound = true;
		// Selects the cache file of this activity
		activity.cacheService.switchCache("Audio83061_cache.dat");
		activity.refreshViews();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.cacheBound = false;
		// With the reference null, the cache refresh task skips its work until the service
		// reconnects.
		activity.cacheService = null;
		activity.refreshViews();
	}
}
