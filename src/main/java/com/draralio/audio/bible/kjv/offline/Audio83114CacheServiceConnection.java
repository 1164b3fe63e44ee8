package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83114CacheServiceConnection implements ServiceConnection {
	final Audio83114 activity;

	Audio83114CacheServiceConnection(Audio83114 activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(final ComponentName className,
			final IBinder svc) {
		// Get the service instance.
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) svc)
				.getService();
		activity.cacheServiceBound = true;

		// Switch to this activity's cache file.
		activity.audioCacheService.switchCache("Audio83114_cache.dat");

		activity.refreshViews();
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		activity.cacheServiceBound = false;

		// The service reference is dropped after the flag, so rows stop using the lost service.
		activity.audioCacheService = null;

		activity.refreshViews();
	}
}
