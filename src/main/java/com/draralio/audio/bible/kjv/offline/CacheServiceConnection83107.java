package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection83107 implements ServiceConnection {
	final Audio83107 activity;

	CacheServiceConnection83107(Audio83107 audio83107) {
		activity = audio83107;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) ibinder)
				.getService();
		activity.cacheBound = true;
		// Each activity uses its own cache file, selected before the playlist view is refreshed.
		activity.cacheService.switchCache("Audio83107_cache.dat");
		Audio83107.updatePlaylistView();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// On loss the binding is released and the view refreshed.
		activity.cacheBound = false;
		Audio83107.unbindCache(activity);
		Audio83107.updatePlaylistView();
	}
}
