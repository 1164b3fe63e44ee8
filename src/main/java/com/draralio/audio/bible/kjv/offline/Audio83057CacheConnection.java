/*
 * Tracks Audio83057's binding to the audio cache service: on connect it unwraps the binder, marks
 * the service bound, points it at this activity's own cache file and redraws, and on disconnect it
 * redraws again.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83057CacheConnection implements ServiceConnection {
    final Audio83057 activity;

    Audio83057CacheConnection(Audio83057 audio83057) {
        activity = audio83057;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Both casts throw ClassCastException unless the binder is a ServiceBinder that holds an
        // AudioCacheService.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.switchCache("Audio83057_cache.dat");
        activity.refreshViews();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // The flag and the reference are both cleared.
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
        activity.refreshViews();
    }
}
