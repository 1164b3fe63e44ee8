/*
 * Binds the activity to the cache service. On connect it takes the service from the binder, marks
 * it bound, points it at this activity's cache file and redraws the views. On disconnect it clears
 * the flag and the reference and redraws.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83080CacheServiceConnection implements ServiceConnection {
    
    private final Audio83080 audio;
    
    Audio83080CacheServiceConnection(Audio83080 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder service) {

        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheServiceBound = true;
        // The cache file is switched only after the reference and flag are set, so the
        // refreshViews call that follows sees a bound service with this activity's cache loaded.
        this.audio.audioCacheService.switchCache("Audio83080_cache.dat");
        this.audio.refreshViews();
    }

    public final void onServiceDisconnected(ComponentName componentName) {

        // The bound flag is cleared and the cache reference dropped.
        this.audio.cacheServiceBound = false;
        
        this.audio.audioCacheService = null;
        this.audio.refreshViews();
    }
}
