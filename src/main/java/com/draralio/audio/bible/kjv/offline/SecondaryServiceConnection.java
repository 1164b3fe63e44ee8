/*
 * Binds Audio83109 to the audio service and reconciles playlists. The activity adopts the
 * service's playlist when it matches its own. It hands its own playlist over when the service has
 * none. Either way the service is reset with autoplay off, the views are refreshed, and the
 * shuffle and repeat indicators are synced. A first track may also start.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryServiceConnection
  implements ServiceConnection
{
  final Audio83109 audio;

  SecondaryServiceConnection(Audio83109 activity)
  {
    this.audio = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.audio.serviceBound = true;
    this.audio.refreshPlaybackUi();
    // cacheTimer starts only if the service is already paused when the connection is made.
    if (this.audio.audioService.getState() == PlaybackState.Paused)
      this.audio.cacheTimer.start();
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist servicePlaylist = this.audio.audioService.getPlaylist();
      // If the service holds a different non-empty playlist, neither playlist changes; only a
      // matching one is adopted, along with the list adapter.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        if (this.audio.playlist.isSamePlaylist(servicePlaylist))
        {
          this.audio.playlist = servicePlaylist;
          this.audio.audioService.reset();
          this.audio.audioService.setAutoPlay(false);
          this.audio.refreshViews();
          PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        // An empty or missing service playlist is replaced by the activity's, then reset with
        // autoplay off.
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.reset();
        this.audio.audioService.setAutoPlay(false);
      }
      this.audio.refreshViews();
      // The first track starts only while needsInitialSync is set.
      if (this.audio.needsInitialSync)
      {
        this.audio.playTrack(0);
        this.audio.needsInitialSync = false;
      }
    }
    this.audio.updateShuffleIndicator(this.audio.getShuffleMode());
    this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only serviceBound is cleared; audioService keeps its last reference.
    this.audio.serviceBound = false;
  }
}
