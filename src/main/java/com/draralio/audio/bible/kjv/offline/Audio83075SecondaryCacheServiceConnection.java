/*
 * Keeps an Audio83075 activity's cacheService and cacheBound fields in step with the bound cache
 * service, and redraws the views after each change so they show whether the service is available.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83075SecondaryCacheServiceConnection implements ServiceConnection {
    final Audio83075 activity;

    Audio83075SecondaryCacheServiceConnection(Audio83075 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other IBinder throws ClassCastException here.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        activity.cacheService.switchCache("Audio83075_cache.dat");
        activity.refreshViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        activity.cacheService = null;
        activity.refreshViews();
    }
}
