/*
 * Handles the cache service binding for an Audio83108 activity. On connect it stores the service,
 * sets playerReady, points the service at this activity's cache file and refreshes the views. On
 * disconnect it clears both fields and refreshes again.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83108CacheServiceConnection
  implements ServiceConnection
{
  final Audio83108 audio;

  Audio83108CacheServiceConnection(Audio83108 activity)
  {
    this.audio = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.audio.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.audio.playerReady = true;
    // The cache file is switched before refreshViews, so the refresh that follows works on this
    // activity's cache.
    this.audio.cacheService.switchCache("Audio83108_cache.dat");
    this.audio.refreshViews();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // playerReady and cacheService are cleared as soon as the binding is lost.
    this.audio.playerReady = false;
    this.audio.cacheService = null;
    this.audio.refreshViews();
  }
}
