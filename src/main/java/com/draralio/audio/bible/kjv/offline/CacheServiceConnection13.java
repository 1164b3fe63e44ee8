package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Anonymous: ServiceConnection for Audio83067
final class CacheServiceConnection13
        implements ServiceConnection {

    final Audio83067 audio;


    CacheServiceConnection13(
            final Audio83067 activity) {

        audio = activity;

    }  // CacheServiceConnection13


    @Override
    public final void onServiceConnected(
            final ComponentName name,
            final IBinder service) {

        final ServiceBinder binder =
                (ServiceBinder) service;

        // Switches the cache service to this activity's own data file right after binding.
        // Audio83068 uses a different file name.
        audio.cacheService = (AudioCacheService) binder.getService();
        audio.cacheServiceBound = true;
        audio.cacheService.switchCache("Audio83067_cache.dat");

        audio.refreshViews();

    }  // onServiceConnected


    @Override
    public final void onServiceDisconnected(
            final ComponentName name) {

        // cacheService itself is not cleared here, only the bound flag.
        audio.cacheServiceBound = false;
        audio.cacheService = null;

        audio.refreshViews();

    }  // onServiceDisconnected

}  // CacheServiceConnection13
