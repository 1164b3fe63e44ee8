/*
 * Binds the activity to the cache service. On connect it stores the service, sets the bound flag,
 * switches to this screen's own file "Audio83072_cache.dat" and redraws. On disconnect it clears
 * the flag and the reference, then redraws so views no longer read the service.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83072CacheConnection implements ServiceConnection {
    final Audio83072 activity;

    Audio83072CacheConnection(Audio83072 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        activity.cacheService.switchCache("Audio83072_cache.dat");
        activity.refreshViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        activity.cacheService = null;
        activity.refreshViews();
    }
}
