/*
 * Binding callbacks for Audio83058's cache service, matching Audio83057CacheConnection but
 * selecting the Audio83058 cache file: connect stores the service, sets the bound flag, switches
 * the cache and refreshes the views, and disconnect refreshes the views too.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnectionLegacy
        implements ServiceConnection {
    final Audio83058 activity;

    AudioCacheServiceConnectionLegacy(Audio83058 audio83058) {
        activity = audio83058;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        // This call uses the reference stored two lines up, so that assignment must stay first.
        activity.cacheService.switchCache("Audio83058_cache.dat");
        activity.refreshViews();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // The flag marks the service as unbound, and its reference is released.
        activity.cacheServiceBound = false;
        activity.cacheService = null;
        activity.refreshViews();
    }
}
