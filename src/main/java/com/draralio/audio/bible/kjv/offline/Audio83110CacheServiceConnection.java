/*
 * Binds the host activity to the cache service. On connect it stores the service, switches it to
 * the cache file named here and refreshes the views. On disconnect it clears the service and flag
 * and refreshes again, so the views no longer read from a service that is gone.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83110CacheServiceConnection implements ServiceConnection {
    final Audio83110 audio;

    Audio83110CacheServiceConnection(final Audio83110 audio) {
        this.audio = audio;
    }

    // Handle cache service connection
    @Override
    public final void onServiceConnected(
            final ComponentName className,
            final IBinder service
    ) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.serviceStarted = true;
        // The cache is switched before refreshViews so the refresh that follows runs against the
        // file named here.
        audio.audioCacheService.switchCache("Audio83110_cache.dat");
        audio.refreshViews();
    }

    // Handle cache service disconnection
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // On disconnect the flag is cleared and audioCacheService is dropped.
        audio.serviceStarted = false;
        audio.audioCacheService = null;
        audio.refreshViews();
    }
}
