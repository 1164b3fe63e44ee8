/*
 * Binds Audio83066 to the cache service: on connect it stores the service, marks it bound,
 * switches it to that screen's cache file and refreshes; on disconnect it clears both and
 * refreshes.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83066CacheConnection implements ServiceConnection {
    final Audio83066 owner;

    Audio83066CacheConnection(Audio83066 owner) {
        this.owner = owner;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.owner.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.owner.cacheServiceBound = true;
        // This runs after cacheService is assigned, so the refresh that follows reads the switched
        // cache.
        this.owner.cacheService.switchCache("Audio83066_cache.dat");
        this.owner.refreshViews();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.owner.cacheServiceBound = false;
        this.owner.cacheService = null;
        this.owner.refreshViews();
    }
}
