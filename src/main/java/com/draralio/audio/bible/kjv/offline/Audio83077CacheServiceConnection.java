/*
 * Tracks the binding to the cache service: on connect it stores the service, raises
 * audioServiceEnabled, switches to this screen's own cache file and redraws; on disconnect it
 * clears both and redraws.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83077CacheServiceConnection implements ServiceConnection {
    final Audio83077 activity;

    Audio83077CacheServiceConnection(Audio83077 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder service) {
        activity.audioCacheService = ((ServiceBinder<AudioCacheService>) service).getService();
        activity.audioServiceEnabled = true;

        // Runs after the assignment because it calls through the stored reference.
        activity.audioCacheService.switchCache("Audio83077_cache.dat");

        activity.refreshViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        // The flag drops and audioCacheService is set to null.
        activity.audioServiceEnabled = false;
        activity.audioCacheService = null;

        activity.refreshViews();
    }
}
