/*
 * Applies the playlist manager's results to Audio83074. PLAYLIST_LOADED and PLAYLIST_EXPANDED both
 * replace the activity's playlist with the manager's current one, keep the stored repeat mode and
 * play order, pass it through applyPlaylist and redraw the list and icons. PLAYLIST_NOT_LOADED
 * starts an expansion, ERROR_EXPANDING hides the spinner, and PLAYLIST_SAVED is ignored.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
  final Audio83074 activity;

  public PlaylistManagerReceiver(Audio83074 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.draralio.audio.bible.kjv.offline.Audio83074.PlaylistManager.broadcast.PLAYLIST_LOADED"
      .equals(action)) {
      // Computed before the field is replaced: true when the service has no playlist or plays the
      // old one, in which case it is moved onto the new playlist below.
      boolean syncing = (activity.audioService != null)
        && ((activity.audioService.getPlaylist() == null)
        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      // Read before the replacement so the fallbacks in getRepeatMode and getPlayOrder still see
      // the old playlist.
      final RepeatMode oldRepeatMode = activity.getRepeatMode();
      final PlayOrder oldPlayOrder = activity.getPlayOrder();
      Playlist newPlaylist = Audio83074_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(oldRepeatMode);
        activity.playlist.setPlayOrder(oldPlayOrder);
        activity.applyPlaylist(activity.playlist);
        activity.updateListView(activity.getListView());
        activity.updateShuffleIcon(activity.getPlayOrder());
        activity.updateRepeatIcon(activity.getRepeatMode());
        // A loaded playlist is saved again right away.
        activity.savePlaylistToManager();
        if (syncing) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.reset();
        }
        activity.refreshSeekBar();
        if (activity.audioService != null) {
          if (activity.isPlaylistActive()) {
            PlaybackState playerState = activity.audioService.getState();
            // A paused service on this playlist restarts the blinking time.
            if (playerState == PlaybackState.Paused) {
              if (activity.blinkTimer != null) {
                activity.blinkTimer.start();
              }
            }
          }
        }
      }
    } else {
      if ("com.draralio.audio.bible.kjv.offline.Audio83074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
        // With no usable saved copy, the playlist is rebuilt and expanded.
        activity.expandPlaylist();
      } else {
        if ("com.draralio.audio.bible.kjv.offline.Audio83074.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
          boolean syncing = (activity.audioService != null)
            && ((activity.audioService.getPlaylist() == null)
            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
          RepeatMode oldRepeatMode = activity.getRepeatMode();
          PlayOrder oldPlayOrder = activity.getPlayOrder();
          Playlist newPlaylist = Audio83074_PlaylistManager.getCurrentPlaylist();
          if (newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(oldRepeatMode);
            activity.playlist.setPlayOrder(oldPlayOrder);
            activity.applyPlaylist(activity.playlist);
            activity.updateListView(activity.getListView());
            activity.updateShuffleIcon(activity.getPlayOrder());
            activity.updateRepeatIcon(activity.getRepeatMode());
            if (syncing) {
              activity.audioService.setPlaylist(activity.playlist);
              activity.audioService.reset();
            }
          }
          // The spinner goes off even when the manager had no playlist to give.
          activity.hideRefreshProgress();
        } else {
          if ("com.draralio.audio.bible.kjv.offline.Audio83074.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)) {
            // Nothing to do once the playlist is saved.
          } else {
            if ("com.draralio.audio.bible.kjv.offline.Audio83074.PlaylistManager.broadcast.ERROR"
              .equals(action)) {
              String errorStr = intent.getStringExtra(
                "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
              if (errorStr != null) {
                // valueOf throws for a status name that matches no PlaylistStatus.
                PlaylistStatus errorCode = PlaylistStatus.valueOf(errorStr);
                switch (errorCode) {
                  case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                  default:
                    break;
                }
              }
            }
          }
        }
      }
    }
  }
}
