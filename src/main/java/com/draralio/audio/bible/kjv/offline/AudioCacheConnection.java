/*
 * Tracks the cache service binding for Audio83078: on connect it stores the service, sets the
 * enabled flag, selects this activity's cache file and refreshes the views; on disconnect it
 * clears the flag and the service and refreshes again.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection
    implements ServiceConnection
{

    AudioCacheConnection(Audio83078 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The cast requires the binder to be a ServiceBinder whose service is an
        // AudioCacheService; any other binder throws ClassCastException here.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.audioServiceEnabled = true;
        audio.audioCacheService.switchCache("Audio83078_cache.dat");
        audio.refreshViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audio.audioServiceEnabled = false;
        audio.audioCacheService = null;
        audio.refreshViews();
    }

    final Audio83078 audio;
}
