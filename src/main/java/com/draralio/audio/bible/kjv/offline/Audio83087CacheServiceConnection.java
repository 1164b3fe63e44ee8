package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the cache service. On connect it stores the service, sets cacheBound,
 * switches to this activity's cache file and refreshes the views. On disconnect it clears the
 * service and the flag, then refreshes again.
 */
class Audio83087CacheServiceConnection
implements ServiceConnection {
    final Audio83087 audio;
    
    Audio83087CacheServiceConnection(Audio83087 audio) {
        this.audio = audio;
    }
    
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheBound = true;
        this.audio.cacheService.switchCache("Audio83087_cache.dat");
        this.audio.refreshViews();
    }

    public void onServiceDisconnected(ComponentName className) {
        this.audio.cacheBound = false;
        // The reference is nulled along with the flag, so code that checks either one sees the
        // service as gone.
        this.audio.cacheService = null;
        this.audio.refreshViews();
    }
}
