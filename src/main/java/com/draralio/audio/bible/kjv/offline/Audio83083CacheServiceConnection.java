/*
 * Binds the activity to the cache service: on connect it stores the service, marks it bound,
 * selects the cache file and refreshes views.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83083CacheServiceConnection implements ServiceConnection {
    Audio83083CacheServiceConnection(Audio83083 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder binder) {
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.cacheBound = true;
        // Runs on every connect, so a reconnect selects this cache file again.
        this.activity.cacheService.switchCache("Audio83083_cache.dat");
        this.activity.refreshViews();
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.activity.cacheBound = false;
        // On disconnect the flag is cleared and the cache reference dropped.
        this.activity.cacheService = null;
        this.activity.refreshViews();
    }

    final Audio83083 activity;
}
