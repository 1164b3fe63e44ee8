/*
 * Connects this screen to the cache service. On connect it stores the service, marks it bound,
 * points it at this screen's own cache file and redraws. On disconnect it clears both fields and
 * redraws.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connects to AudioCacheService and switches it to this screen's cache file. */
final class Audio83095CacheConnection implements ServiceConnection {

    final Audio83095 audio;

    Audio83095CacheConnection(Audio83095 activity) {
        this.audio = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The casts assume a ServiceBinder that wraps an AudioCacheService; any other binder
        // throws ClassCastException.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;
        audio.cacheService.switchCache("Audio83095_cache.dat");
        audio.refreshViews();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Cleared before the service reference is dropped.
        audio.cacheServiceBound = false;
        audio.cacheService = null;
        audio.refreshViews();
    }
}
