/*
 * Connects the owner to the audio cache service: on connect it stores the service, sets
 * hasAudioService, switches to a fixed cache file and refreshes views; on disconnect it clears
 * both and refreshes.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83085CacheServiceConnection implements ServiceConnection {
    private final Audio83085 audio;

    Audio83085CacheServiceConnection(final Audio83085 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(final ComponentName name,
            final IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.hasAudioService = true;
        // switchCache runs on every connect, before the views are refreshed.
        audio.audioCacheService.switchCache("Audio83085_cache.dat");
        audio.refreshViews();
    }

    public final void onServiceDisconnected(final ComponentName name) {
        audio.hasAudioService = false;
        // Clearing the reference makes null checks, like the cache refresh task's, skip cache work
        // while unbound.
        audio.audioCacheService = null;
        audio.refreshViews();
    }
}
