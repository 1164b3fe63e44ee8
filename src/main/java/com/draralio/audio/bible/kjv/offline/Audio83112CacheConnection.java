/*
 * Handles the cache service binding. Connect stores the service, sets autoPlayRequested, switches
 * to this screen's cache file and redraws; disconnect clears the flag and the reference, then
 * redraws.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83112CacheConnection implements ServiceConnection {
	final Audio83112 host;

	Audio83112CacheConnection(Audio83112 host) {
		this.host = host;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw.
		host.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		host.autoPlayRequested = true;

		host.cacheService.switchCache("Audio83112_cache.dat");
		host.refreshViews();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		host.autoPlayRequested = false;
		host.cacheService = null;
		host.refreshViews();
	}
}
