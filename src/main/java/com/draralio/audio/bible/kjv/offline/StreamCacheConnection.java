/*
 * Tracks the cache service binding for Audio83079: on connect it stores the service in
 * cacheService, sets the enabled flag, selects this activity's own cache file and refreshes; on
 * disconnect it clears both fields and refreshes.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamCacheConnection
    implements ServiceConnection
{

    StreamCacheConnection(Audio83079 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or the cast throws
        // ClassCastException.
        audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.audioServiceEnabled = true;
        audio.cacheService.switchCache("Audio83079_cache.dat");
        audio.refreshViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audio.audioServiceEnabled = false;
        audio.cacheService = null;
        audio.refreshViews();
    }

    final Audio83079 audio;
}
