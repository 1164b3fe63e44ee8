/*
 * Follows the binding to the cache service for Audio83098. On connect it stores the service,
 * selects this activity's own cache file and redraws. On disconnect it drops the reference and
 * redraws.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83098AudioCacheServiceConnection implements ServiceConnection {

    final Audio83098 activity;

    Audio83098AudioCacheServiceConnection(Audio83098 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioCacheService = (AudioCacheService) binder.getService();
        // The flag is cleared again on disconnect, so it is true only while a cache service is
        // held.
        activity.hasPendingStart = true;
        // A file name specific to this activity keeps its cache records separate from those of
        // other activities.
        activity.audioCacheService.switchCache("Audio83098_cache.dat");
        activity.refreshViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.hasPendingStart = false;
        activity.audioCacheService = null;
        activity.refreshViews();
    }
}
