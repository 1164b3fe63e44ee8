/*
 * Ties the activity to the audio cache service. On connect it stores the service, marks it bound,
 * points it at this screen's cache file and redraws. On disconnect it clears the flag and the
 * service before redrawing, so views see the same state.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83065CacheConnection implements ServiceConnection {
    final Audio83065 activity;

    Audio83065CacheConnection(Audio83065 activity) {
        this.activity = activity;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The casts throw ClassCastException unless the binder is a ServiceBinder whose getService
        // returns an AudioCacheService.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheBound = true;
        // switchCache is called through the field, so it must come after the assignment above.
        this.activity.cacheService.switchCache("Audio83065_cache.dat");
        this.activity.refreshViews();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.cacheBound = false;
        // The cache service is released after the connection drops.
        this.activity.cacheService = null;
        this.activity.refreshViews();
    }
}
