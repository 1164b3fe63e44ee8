/*
 * Attaches the Audio83062 screen to the cache service. On connect it stores the service, sets the
 * bound flag, switches to this screen's own cache file and redraws the views. On disconnect it
 * drops the service and redraws again.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83062CacheServiceConnection implements ServiceConnection {
    final Audio83062 activity;

    Audio83062CacheServiceConnection(Audio83062 audioPlayer) {
	activity = audioPlayer;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
	activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
	activity.cacheBound = true;
	// The file name is specific to this screen; the Audio83063 connection passes a different one.
	activity.cacheService.switchCache("Audio83062_cache.dat");
	activity.refreshViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
	// The bound flag is cleared before the reference is released.
	activity.cacheBound = false;
	activity.cacheService = null;
	activity.refreshViews();
    }
}
