package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {
    
    private final Audio83080 audio;
    
    CacheServiceConnection17(Audio83080 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder service) {

        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheServiceBound = true;
        // Every connect switches the cache service to this activity's own cache file.
        this.audio.cacheService.switchCache("Audio83080_cache.dat");

        Audio83080.getRepeatMode();
    }

    public final void onServiceDisconnected(ComponentName componentName) {

        // cacheService keeps its reference; only the bound flag and the processing state are
        // reset.
        this.audio.cacheServiceBound = false;
        
        this.audio.resetCacheStatusProcessState();

        Audio83080.getRepeatMode();
    }
}
