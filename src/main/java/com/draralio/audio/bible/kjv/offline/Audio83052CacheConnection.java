/*
 * Tracks the binding to the cache service. On connect it keeps the service, marks it bound,
 * switches it to Audio83052_cache.dat and redraws. On disconnect it clears the service and the
 * flag and redraws.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83052CacheConnection implements ServiceConnection
{
    final Audio83052 audio;

    Audio83052CacheConnection(Audio83052 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.serviceBound = true;
        // The file name is fixed for this class; Audio83051CacheConnection switches the service to
        // Audio83051_cache.dat instead.
        audio.cacheService.switchCache((new StringBuilder("Audio83052_cache")).append(".dat").toString());
        audio.refreshViews();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        audio.serviceBound = false;
        audio.cacheService = null;
        audio.refreshViews();
    }
}
