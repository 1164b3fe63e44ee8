package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles service connections for the caching service.
 */
final class Audio83104CacheServiceConnection implements ServiceConnection {
    /** The activity to call back. */
    final Audio83104 audio;

    /**
     * Constructs the Audio83104CacheServiceConnection.
     * 
     * @param activity The activity to call back
     */
    Audio83104CacheServiceConnection(final Audio83104 activity) {
        this.audio = activity;
    }

    /**
     * Binds to the cache service.
     * 
     * @param name The service name
     * @param service The cache service
     */
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        final ServiceBinder binder = (ServiceBinder) service;
        audio.cacheService = (AudioCacheService) binder.getService();
        audio.cacheBound = true;
        // The cache service is switched to this activity's cache file as soon as it is bound.
        audio.cacheService.switchCache("Audio83104_cache.dat");
        audio.refreshViews();
    }

    /**
     * Handles a service disconnection.
     * 
     * @param name The class name
     */
    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // After losing the cache service, cacheService is nulled.
        audio.cacheBound = false;
        audio.cacheService = null;
        audio.refreshViews();
    }        
}
