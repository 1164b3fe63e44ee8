/*
 * Keeps this screen's link to the cache service. On connect it stores the service taken from the
 * ServiceBinder, sets the bound flag and redraws. On disconnect it clears both and redraws, so the
 * flag and the reference change together.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83093CacheServiceConnection implements ServiceConnection {
    final Audio83093 audio;

    Audio83093CacheServiceConnection(Audio83093 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the binder is a ServiceBinder that wraps an AudioCacheService.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;
        // Every connect points the service at this screen's cache file.
        audio.audioCacheService.switchCache("Audio83093_cache.dat");
        audio.refreshViews();
    }

    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false;
        audio.audioCacheService = null;
        audio.refreshViews();
    }
}
