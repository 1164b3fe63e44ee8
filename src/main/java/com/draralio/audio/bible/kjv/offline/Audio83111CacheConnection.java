/*
 * Tracks the host's binding to the cache service. On connect it stores the service, sets
 * cacheBound, switches to this screen's own cache file and redraws. On disconnect it clears both
 * and redraws.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83111CacheConnection implements ServiceConnection {
	final Audio83111 host;

	Audio83111CacheConnection(Audio83111 host) {
		this.host = host;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder holding an AudioCacheService, or these casts throw
		// ClassCastException.
		host.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		host.cacheBound = true;

		host.cacheService.switchCache("Audio83111_cache.dat");
		host.refreshViews();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		host.cacheBound = false;
		// The flag drops before the service reference is cleared.
		host.cacheService = null;
		host.refreshViews();
	}
}
