/*
 * Keeps the activity's cache service reference and pendingRestore flag in step with the binding.
 * Connecting stores the service, sets the flag and selects this activity's cache file;
 * disconnecting clears both. Each callback then calls refreshViews.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and switches it to this activity's own cache file.
 */
final class Audio83102CacheConnection implements ServiceConnection {

    final Audio83102 activity;

    Audio83102CacheConnection(Audio83102 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.pendingRestore = true;
        activity.audioCacheService.switchCache("Audio83102_cache.dat");
        activity.refreshViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag and reference are cleared before refreshViews, so that call sees no service.
        activity.pendingRestore = false;
        activity.audioCacheService = null;
        activity.refreshViews();
    }
}
