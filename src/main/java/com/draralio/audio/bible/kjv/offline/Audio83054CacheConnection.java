/*
 * Connects the activity to the cache service: on connect it keeps the service, marks it bound,
 * points it at the activity's cache file and redraws; on disconnect it clears both fields and
 * redraws.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service on the activity, which switches it to this activity's own cache
 * file.
 */
final class Audio83054CacheConnection implements ServiceConnection
{
    final Audio83054 activity;

    Audio83054CacheConnection(Audio83054 activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheBound = true;
        // The switch comes before refreshViews, so the redraw runs only once the service is on
        // this activity's file.
        activity.cacheService.switchCache("Audio83054_cache.dat");
        activity.refreshViews();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheBound = false;
        // With cacheService null, the cache sync task skips its playlist walk and returns false.
        activity.cacheService = null;
        activity.refreshViews();
    }
}
