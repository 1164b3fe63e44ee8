/*
 * Keeps the activity's cache service reference and hasPendingAction flag in step with the binding,
 * refreshing views after each change.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and switches it to this activity's own cache file.
 */
final class Audio83103CacheConnection implements ServiceConnection {

    final Audio83103 activity;

    Audio83103CacheConnection(Audio83103 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.hasPendingAction = true;
        // The cache file is switched on every connect, including a reconnect after a disconnect.
        activity.audioCacheService.switchCache("Audio83103_cache.dat");
        activity.refreshViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Nulling the reference before refreshViews lets the refresh see the service as gone.
        activity.hasPendingAction = false;
        activity.audioCacheService = null;
        activity.refreshViews();
    }
}
