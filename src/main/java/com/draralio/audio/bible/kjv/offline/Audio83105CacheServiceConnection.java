/*
 * Tracks the bound cache service for the activity: on connect it selects the activity's cache file
 * and refreshes the views, and on disconnect it clears the reference and refreshes again.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83105CacheServiceConnection implements ServiceConnection {

	final Audio83105 audio;

	Audio83105CacheServiceConnection(final Audio83105 audio) {
		this.audio = audio;
	}

	@Override
	public void onServiceConnected(final ComponentName className, final IBinder serviceBinder) {
		final ServiceBinder binder = (ServiceBinder) serviceBinder;
		audio.cacheService = (AudioCacheService) binder.getService();
		audio.cacheReady = true;
		audio.cacheService.switchCache("Audio83105_cache.dat");
		audio.refreshViews();
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		// Both fields are cleared before refreshViews, so the refresh sees no cache.
		audio.cacheReady = false;
		audio.cacheService = null;
		audio.refreshViews();
	}
}
