/*
 * Handles binding to the playback service for an Audio83108 activity. On connect it stores the
 * service, marks it bound and refreshes the playback UI, then reconciles the two playlists. If the
 * service already holds a non-empty playlist that isSamePlaylist as the activity's, the activity
 * adopts the service's object; if the service holds none or an empty one, it is given the
 * activity's playlist. Views, the first-track start and the indicators follow. Losing the binding
 * only clears serviceBound.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83108AudioServiceConnection
  implements ServiceConnection
{
  final Audio83108 audio;

  Audio83108AudioServiceConnection(Audio83108 activity)
  {
    this.audio = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder wrapping an AudioService; any other binder fails this
    // cast with a ClassCastException.
    this.audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.audio.serviceBound = true;
    this.audio.refreshPlaybackUi();
    if (this.audio.audioService.getState() == PlaybackState.Paused)
      this.audio.cacheTimer.start();
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist servicePlaylist = this.audio.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // A non-empty service playlist that is a different playlist is left alone on both sides;
        // only the refresh and later steps run.
        if (this.audio.playlist.isSamePlaylist(servicePlaylist))
        {
          // From here the activity and the service share one playlist object, so index and state
          // changes made by either are seen by both.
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
    // Only the flag is cleared; audioService keeps its last reference.
    this.audio.serviceBound = false;
  }
}
