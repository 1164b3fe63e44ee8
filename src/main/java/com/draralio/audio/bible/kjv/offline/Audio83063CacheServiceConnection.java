/*
 * Connects the Audio83063 screen to the cache service. It selects this screen's cache file on
 * connect and redraws the views on connect and on disconnect, so they reflect whether the cache is
 * available.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83063CacheServiceConnection
    implements ServiceConnection
{

    Audio83063CacheServiceConnection(Audio83063 activity)
    {
        owner = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        owner.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        owner.cacheServiceBound = true;
        // The cache file is switched before refreshViews, so the redraw already uses this screen's
        // cache file.
        owner.audioCacheService.switchCache("Audio83063_cache.dat");
        owner.refreshViews();
    }

    /**
     * Clears the bound flag and the service.
     */
    public final void onServiceDisconnected(ComponentName name)
    {
        owner.cacheServiceBound = false;
        owner.audioCacheService = null;
        // The views are redrawn after the service is set to null, so they see the cache as
        // unavailable.
        owner.refreshViews();
    }

    final Audio83063 owner;
}
