/*
 * Keeps the activity's `cacheService` and `cacheServiceBound` fields in step with the binding, and
 * redraws the views whenever either changes. On connect, the activity's own cache file is selected
 * before the redraw.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.os.IBinder;

final class Audio83090CacheServiceConnection implements android.content.ServiceConnection { Audio83090CacheServiceConnection(Audio83090 activity) { this.activity = activity; } final Audio83090 activity;
    /**
     * Handle cache service connection
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        final AudioCacheService service = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheService = service;
        activity.cacheServiceBound = true;
        // Switching before `refreshViews` makes sure the views read this activity's cache file,
        // not whichever file the service had selected before.
        activity.cacheService.switchCache("Audio83090_cache.dat");
        activity.refreshViews();
}
/**
     * Handle cache service disconnection
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Once these fields are cleared, a later refresh task finds no cache service and returns
        // without changes.
        activity.cacheServiceBound = false;
        // The cache service reference is dropped along with the flag.
        activity.cacheService = null;
        activity.refreshViews();
}
}
