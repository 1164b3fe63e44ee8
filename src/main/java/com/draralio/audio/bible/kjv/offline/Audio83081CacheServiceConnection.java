/*
 * Tracks the binding to the audio cache service for Audio83081. On connect it points the service
 * at this screen's cache file, and it redraws the views on both connect and loss.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83081CacheServiceConnection implements ServiceConnection {
    final Audio83081 activity;

    Audio83081CacheServiceConnection(Audio83081 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.cacheServiceBound = true;
        this.activity.audioCacheService.switchCache("Audio83081_cache.dat");
        this.activity.refreshViews();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheServiceBound = false;
        // Nulling the reference makes the playlist cache sync task return false at once, so no
        // cache state is touched while unbound.
        this.activity.audioCacheService = null;
        this.activity.refreshViews();
    }
}
