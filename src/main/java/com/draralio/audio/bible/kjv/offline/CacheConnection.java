package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio83064 to the cache service. On connect it selects this activity's own cache file.
 */
final class CacheConnection implements ServiceConnection {
    final Audio83064 activity;

    CacheConnection(Audio83064 audio83064) {
        this.activity = audio83064;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheBound = true;
        // Audio83065 passes a different file name, so the two activities never share one cache
        // file.
        this.activity.cacheService.switchCache("Audio83064_cache.dat");
        this.activity.refreshViews();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.cacheBound = false;
        // The cache service is released here as well as unbinding being flagged.
        this.activity.cacheService = null;
        this.activity.refreshViews();
    }
}
