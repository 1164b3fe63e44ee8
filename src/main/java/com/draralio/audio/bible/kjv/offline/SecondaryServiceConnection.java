package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio83109 to AudioService and reconciles its playlist with the one the service already
 * has.
 */
final class SecondaryServiceConnection
  implements ServiceConnection
{
  final Audio83109 audio;

  SecondaryServiceConnection(Audio83109 paramAudio83109)
  {
    this.audio = paramAudio83109;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder wrapping an AudioService, or this cast throws
    // ClassCastException.
    this.audio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.audio.serviceBound = true;
    this.audio.refreshPlaybackUi();
    Audio83109.resetPlaybackState();
    if (this.audio.audioService.getPlaybackState() == PlaybackState.Paused)
      Audio83109.showPausedState(this.audio);
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist localPlaylist = this.audio.audioService.getPlaylist();
      // A non-empty service playlist equivalent to ours replaces the activity's instance. A
      // non-equivalent one is left alone.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        if (this.audio.playlist.isEquivalent(localPlaylist))
        {
          this.audio.playlist = localPlaylist;
          this.audio.audioService.reloadPlaylist();
          this.audio.audioService.setCurrentItem(Audio83109.getCurrentItem());
          Audio83109.getCurrentItem();
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        // The service has a null or empty playlist, so it takes the activity's playlist.
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.reloadPlaylist();
        this.audio.audioService.setCurrentItem(Audio83109.getCurrentItem());
      }
      Audio83109.getCurrentItem();
      // Queue and track view are restored only while needsInitialSync is set.
      if (this.audio.needsInitialSync)
      {
        Audio83109.restoreQueueState(this.audio);
        Audio83109.restoreTrackView(this.audio);
      }
    }
    Audio83109.finishServiceConnect(this.audio);
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the flag is cleared here; audioService still holds its reference.
    this.audio.serviceBound = false;
  }
}
