/*
 * Tracks the Audio83053 cache-service binding. On connect it stores the service, marks it bound,
 * switches it to the Audio83053_cache.dat cache and refreshes the views. On disconnect it clears
 * the flag and the reference and refreshes again.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83053CacheServiceConnection
    implements ServiceConnection
{

    Audio83053CacheServiceConnection(Audio83053 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheServiceBound = true;
        this.activity.cacheService.switchCache("Audio83053_cache.dat");
        this.activity.refreshViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        this.activity.cacheServiceBound = false;
        this.activity.cacheService = null;
        this.activity.refreshViews();
    }

    final Audio83053 activity;
}
