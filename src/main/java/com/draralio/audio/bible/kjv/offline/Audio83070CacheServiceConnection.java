/*
 * Connects an Audio83070 activity to the audio cache service. On connect it takes the service from
 * the ServiceBinder, sets cacheServiceConnected, switches the service to the activity's own cache
 * file and refreshes the views. On disconnect it clears the flag and the reference, then refreshes
 * again so nothing uses the old service.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83070CacheServiceConnection implements ServiceConnection {
    final Audio83070     activity;

    Audio83070CacheServiceConnection( Audio83070 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected( ComponentName name, IBinder binder ) {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheServiceConnected = true;
        activity.audioCacheService.switchCache("Audio83070_cache.dat");
        activity.refreshViews();
    }

    @Override
    public final void onServiceDisconnected( ComponentName name ) {
        activity.cacheServiceConnected = false;
        activity.audioCacheService = null;
        activity.refreshViews();
    }
}
