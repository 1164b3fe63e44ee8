/*
 * Connects Audio83109 to the cache service. On connect it stores the service, marks the player
 * ready, switches the service to Audio83109_cache.dat and refreshes the views.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection
  implements ServiceConnection
{
  final Audio83109 audio;

  SecondaryCacheServiceConnection(Audio83109 activity)
  {
    this.audio = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.audio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.audio.playerReady = true;
    // switchCache relies on audioCacheService being set just above. refreshViews runs last so it
    // sees playerReady as true.
    this.audio.audioCacheService.switchCache("Audio83109_cache.dat");
    this.audio.refreshViews();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // playerReady and audioCacheService are cleared as soon as the binding is lost.
    this.audio.playerReady = false;
    this.audio.audioCacheService = null;
    this.audio.refreshViews();
  }
}
