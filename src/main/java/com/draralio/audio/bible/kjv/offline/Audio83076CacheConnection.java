/*
 * Tracks the binding to the audio cache service for the Audio83076 screen. On connect it takes the
 * service from the binder, marks it bound, points it at the Audio83076_cache.dat cache and
 * refreshes the views.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83076CacheConnection implements ServiceConnection {
    final Audio83076 player;

    Audio83076CacheConnection(Audio83076 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        player.cacheBound = true;
        // switchCache runs before refreshViews, so the views are rebuilt from this screen's cache
        // file.
        player.audioCacheService.switchCache("Audio83076_cache.dat");
        player.refreshViews();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // On disconnect, the flag is cleared and audioCacheService is set to null.
        player.cacheBound = false;
        player.audioCacheService = null;
        player.refreshViews();
    }
}
