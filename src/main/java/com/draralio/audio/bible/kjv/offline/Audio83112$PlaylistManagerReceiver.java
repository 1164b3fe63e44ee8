/*
 * Turns Audio83112_PlaylistManager broadcasts into playlist changes on Audio83112. LOADED and
 * EXPANDED both take the manager's current playlist and apply the stored repeat and shuffle modes
 * to it. They then sync it with the audio service and redraw the list and indicators. LOADED also
 * saves the playlist, refreshes the seek bar and resumes the ticker for a paused service.
 * NOT_LOADED starts an expansion instead, and an ERROR carrying ERROR_EXPANDING hides the spinner
 * that expansion showed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83112$PlaylistManagerReceiver extends BroadcastReceiver {
  public Audio83112$PlaylistManagerReceiver(Audio83112 activity) {
    this.activity = activity;
  }

  final Audio83112 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if ("com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action)) {
      // This is computed before activity.playlist is replaced. The service is given the new
      // playlist again only when it has none or is playing the activity's previous playlist.
      boolean needSync =
          ((activity.audioService != null) &&
           ((activity.audioService.getPlaylist() == null) ||
            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
      // The modes stored in preferences override whatever modes the loaded playlist carried.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getShuffleMode();
      Playlist loadedPlaylist =
          Audio83112_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null) {
        activity.playlist = loadedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);

        activity.syncWithPlaylistService(activity.playlist);

        activity.refreshList(activity.getListView());
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        // Only the load path saves here, because the expansion request itself asks the manager to
        // save after expanding.
        activity.savePlaylist();

        if (needSync) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reset();
        }

        activity.updateSeekBar();

        // Restarts the ticker when the service is paused on this playlist, just as a Paused state
        // broadcast would.
        if ((activity.audioService != null) &&
            activity.isPlayingPlaylist()) {
          if (activity.audioService.getState() == PlaybackState.Paused) {
            if (activity.positionTicker != null) {
              activity.positionTicker.start();
            }
          }
        }
      }
    } else if ("com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      activity.expandPlaylist();
    } else if ("com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      boolean needSync =
          ((activity.audioService != null) &&
           ((activity.audioService.getPlaylist() == null) ||
            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getShuffleMode();
      Playlist loadedPlaylist =
          Audio83112_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null) {
        activity.playlist = loadedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);

        activity.syncWithPlaylistService(activity.playlist);

        activity.refreshList(activity.getListView());
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());

        if (needSync) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reset();
        }
      }
      // The spinner is hidden even when no playlist came back.
      activity.hideProgressAction();
    } else if ("com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)) {
    } else if ("com.draralio.audio.bible.kjv.offline.Audio83112.PlaylistManager.broadcast.ERROR"
        .equals(action)) {
      String statusText =
          intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
      if (statusText != null) {
        // valueOf throws on an unknown status. Only ERROR_EXPANDING acts; any other status is
        // ignored.
        PlaylistStatus status =
          PlaylistStatus.valueOf(statusText);
        switch (status) {
          case ERROR_EXPANDING:
            activity.hideProgressAction();
            break;
        }
      }
    }
  }
}
