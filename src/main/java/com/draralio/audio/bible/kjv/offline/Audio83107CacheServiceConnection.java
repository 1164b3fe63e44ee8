/*
 * Connects the activity to its audio cache service. On connect it stores the service, sets the
 * bound flag, points the service at this activity's cache file and refreshes the views.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83107CacheServiceConnection implements ServiceConnection {
	final Audio83107 activity;

	Audio83107CacheServiceConnection(Audio83107 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name,
			IBinder binder) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) binder)
				.getService();
		activity.cacheBound = true;
		// The service reference must be stored first because this call goes through it.
		activity.cacheService.switchCache("Audio83107_cache.dat");
		activity.refreshViews();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// On loss the flag and the service reference are cleared and the view refreshed.
		activity.cacheBound = false;
		activity.cacheService = null;
		activity.refreshViews();
	}
}
