/*
 * Bridges the cache service's binder to the Audio83059 activity: connecting stores the service,
 * flags it bound, points it at the activity's cache file and redraws, and disconnecting clears
 * both fields and redraws.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83059CacheServiceConnection implements ServiceConnection {
    final Audio83059 activity;


    Audio83059CacheServiceConnection(Audio83059 activity) {
        this.activity = activity;
    }


    public void onServiceConnected(ComponentName name, IBinder binder) {

        this.activity.cacheService = ((AudioCacheService) ((ServiceBinder) binder).getService());

        this.activity.cacheServiceBound = true;
        // Switching before refreshViews below means the redraw reads this activity's own cache
        // file.
        this.activity.cacheService.switchCache("Audio83059_cache.dat");

        this.activity.refreshViews();
    }


    public void onServiceDisconnected(ComponentName name) {
        this.activity.cacheServiceBound = false;
        this.activity.cacheService = null;

        this.activity.refreshViews();
    }
}
