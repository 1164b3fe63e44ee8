package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection2 implements ServiceConnection {
    final Audio83057 activity;

    AudioCacheServiceConnection2(Audio83057 audio83057) {
        activity = audio83057;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        // Each activity class uses its own cache file, so Audio83057 and Audio83058 never share
        // entries.
        activity.audioCacheService.switchCache("Audio83057_cache.dat");
        Audio83057.access$4600();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag marks the service as unbound. audioCacheService keeps its reference.
        activity.cacheServiceBound = false;
        Audio83057.access$7400(activity);
        Audio83057.access$4600();
    }
}
