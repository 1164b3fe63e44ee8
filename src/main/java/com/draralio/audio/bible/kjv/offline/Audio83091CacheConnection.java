/*
 * Receives the cache service binding for Audio83091. On connect it stores the service, marks it
 * bound, points it at this screen's own cache file and redraws. On disconnect it drops the
 * reference before redrawing, so views never read a service that is gone.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83091CacheConnection implements ServiceConnection {
    final Audio83091 audio;

    Audio83091CacheConnection(Audio83091 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName wrapper, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService. Any other type
        // fails here with a ClassCastException.
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.audioServiceBound = true;
        this.audio.audioCacheService.switchCache("Audio83091_cache.dat");
        this.audio.refreshViews();
    }

    public final void onServiceDisconnected(ComponentName component) {
        this.audio.audioServiceBound = false;
        this.audio.audioCacheService = null;
        this.audio.refreshViews();
    }
}
