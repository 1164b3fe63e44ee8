/*
 * Connects the Audio83068 activity to the cache service. On connect it stores the service, marks
 * it bound and points it at this activity's own cache file; on disconnect it clears both. Views
 * are refreshed in each case so that cache indicators follow the service's presence.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Anonymous: ServiceConnection for Audio83068
final class Audio83068CacheServiceConnection
        implements ServiceConnection {

    final Audio83068 audio;


    Audio83068CacheServiceConnection(
            final Audio83068 activity) {

        audio = activity;

    }  // Audio83068CacheServiceConnection


    @Override
    public final void onServiceConnected(
            final ComponentName name,
            final IBinder service) {

        final ServiceBinder binder =
                (ServiceBinder) service;

        audio.cacheService = (AudioCacheService) binder.getService();
        audio.cacheServiceBound = true;
        audio.cacheService.switchCache("Audio83068_cache.dat");

        audio.refreshViews();

    }  // onServiceConnected


    @Override
    public final void onServiceDisconnected(
            final ComponentName name) {

        audio.cacheServiceBound = false;
        // Nulling the reference makes code that tests cacheService for null, such as the cache
        // sync task, skip cache work.
        audio.cacheService = null;

        audio.refreshViews();

    }  // onServiceDisconnected

}  // Audio83068CacheServiceConnection
