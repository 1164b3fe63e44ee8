package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23 implements ServiceConnection {
    final Audio83094 audioActivity;

    CacheServiceConnection23(Audio83094 audioActivity) {
        this.audioActivity = audioActivity;
    }

    /**
     * On every connect, stores the cache service and switches it to this activity's cache file.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audioActivity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audioActivity.ringtoneFlag = true;
        audioActivity.audioCacheService.switchCache("Audio83094_cache.dat");
        Audio83094 audioactivity = audioActivity;
        Audio83094.access$4600();
    }

    /**
     * Clears ringtoneFlag on disconnect. audioCacheService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName name) {
        audioActivity.ringtoneFlag = false;
        Audio83094.access$7400(audioActivity);
        Audio83094 audioactivity = audioActivity;
        Audio83094.access$4600();
    }
}
