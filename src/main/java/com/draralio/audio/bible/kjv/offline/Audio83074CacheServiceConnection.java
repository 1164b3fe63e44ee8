/*
 * Keeps the second player screen's cache reference in step with the binding. On connect it stores
 * the service and switches to "Audio83074_cache.dat", which is separate from the file Audio83072
 * selects. On disconnect it drops the reference and redraws.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83074CacheServiceConnection implements ServiceConnection {
    final Audio83074 activity;

    Audio83074CacheServiceConnection(Audio83074 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        activity.cacheService.switchCache("Audio83074_cache.dat");
        activity.refreshViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the service is dropped.
        activity.cacheBound = false;
        activity.cacheService = null;
        activity.refreshViews();
    }
}
