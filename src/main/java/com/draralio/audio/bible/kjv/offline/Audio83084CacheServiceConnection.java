/*
 * Tracks the owner's binding to the audio cache service. On connect it stores the service, marks
 * it available and switches it to this screen's cache file; on disconnect it clears both. Either
 * way the owner then refreshes its views.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Receives notification that service has bound. */
final class Audio83084CacheServiceConnection implements ServiceConnection {
    Audio83084CacheServiceConnection(final Audio83084 outerInstance) {
        owner = outerInstance;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast to ServiceBinder, so binding a service whose binder is another type
        // throws ClassCastException here.
        owner.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        owner.hasAudioService = true;
        owner.audioCacheService.switchCache("Audio83084_cache.dat");
        // The cache-state task runs again after each bind and unbind.
        owner.refreshViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        owner.hasAudioService = false;
        owner.audioCacheService = null;
        owner.refreshViews();
    }

    private final Audio83084 owner;
}
