/*
 * Tracks the cache service binding for Audio83069: connecting stores the service and sets the
 * bound flag, disconnecting clears both, and each ends by refreshing the activity's views.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connects Audio83069 to the cache service, which then uses this screen's cache file. */
final class Audio83069CacheConnection implements ServiceConnection {
    final Audio83069 activity;

    Audio83069CacheConnection(Audio83069 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a ServiceBinder throws ClassCastException at this cast.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.audioCacheBound = true;
        activity.audioCacheService.switchCache("Audio83069_cache.dat");
        activity.refreshViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.audioCacheBound = false;
        activity.audioCacheService = null;
        activity.refreshViews();
    }
}
