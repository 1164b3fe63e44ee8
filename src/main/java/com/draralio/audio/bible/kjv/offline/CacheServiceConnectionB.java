package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
	final Audio83114 activity;

	CacheServiceConnectionB(Audio83114 activity) {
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

		Audio83114.getPlaybackOption();
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		activity.cacheServiceBound = false;

		// Resets the cache view after the flag drops, so rows stop showing cache state from the
		// lost service.
		Audio83114.resetCacheView(activity);

		Audio83114.getPlaybackOption();
	}
}
