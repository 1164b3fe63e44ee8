package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11
    implements ServiceConnection
{

    CacheServiceConnection11(Audio83063 activity)
    {
        owner = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        owner.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        owner.cacheServiceBound = true;
        // Points the service at the cache file named for this activity right after binding.
        owner.cacheService.switchCache("Audio83063_cache.dat");
        Audio83063.access$4600();
    }

    /**
     * Clears the bound flag; cacheService itself is left set.
     */
    public final void onServiceDisconnected(ComponentName name)
    {
        owner.cacheServiceBound = false;
        Audio83063.access$7400(owner);
        Audio83063.access$4600();
    }

    final Audio83063 owner;
}
