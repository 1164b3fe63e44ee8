/*
 * Service connection for the cache service. On connect it stores the service, sets cacheBound,
 * switches to a named cache file and refreshes the views. On disconnect it clears both fields and
 * refreshes again.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83116CacheConnection implements ServiceConnection {

	final Audio83116 audio;

	Audio83116CacheConnection(Audio83116 audio) {
		this.audio = audio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.cacheBound = true;
		// The cache file is switched before refreshViews, so the refresh reads entries from that
		// file.
		audio.audioCacheService.switchCache("Audio83116_cache.dat");
		audio.refreshViews();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.cacheBound = false;
		audio.audioCacheService = null;
		audio.refreshViews();
	}
}
