/*
 * Binds the activity to the cache service. On connect it stores the service, sets ringtoneFlag,
 * points the service at this activity's cache file and refreshes the views; disconnecting reverses
 * the flag and the reference.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83094CacheServiceConnection implements ServiceConnection {
    final Audio83094 audioActivity;

    Audio83094CacheServiceConnection(Audio83094 audioActivity) {
        this.audioActivity = audioActivity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        audioActivity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audioActivity.ringtoneFlag = true;
        // This must follow the assignment above, since switchCache is called through the stored
        // field.
        audioActivity.audioCacheService.switchCache("Audio83094_cache.dat");
        audioActivity.refreshViews();
    }

    /**
     * Clears ringtoneFlag and the cache service reference on disconnect.
     */
    public final void onServiceDisconnected(ComponentName name) {
        audioActivity.ringtoneFlag = false;
        audioActivity.audioCacheService = null;
        audioActivity.refreshViews();
    }
}
