/*
 * Reacts to the playlist manager's broadcasts for Audio83060. For a loaded or expanded playlist,
 * it takes the manager's static current playlist and applies the stored repeat and shuffle modes.
 * It then hands the playlist to the audio service and binds it to the list. A failed load starts
 * an expansion, and an expansion error hides the refresh spinner; PLAYLIST_SAVED needs no
 * handling.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives playlist manager broadcasts */
public class Audio83060$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio83060 activity;

    /**
     * Constructor
     */
    public Audio83060$PlaylistManagerReceiver(Audio83060 audio) {
        super();
        activity = audio;
    }

/** Handle the broadcast */
@Override
public void onReceive(Context context, Intent intent) {
  String action = intent.getAction();

  if ("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    // Computed before activity.playlist is replaced: the service is repointed later only if it had
    // no playlist or was playing the activity's old one.
    boolean switchPlaylists = (activity.audioService != null &&
                               (activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
    RepeatMode repeatMode = activity.getRepeatMode();
    PlayOrder shuffleMode = activity.getShuffleMode();
    // A null current playlist skips every step in this branch and leaves the old list on screen.
    Playlist playlist = Audio83060_PlaylistManager.getCurrentPlaylist();
    if (playlist != null) {
      activity.playlist = playlist;
      activity.playlist.setRepeatMode(repeatMode);
      activity.playlist.setPlayOrder(shuffleMode);
      
      // Update audio service
      activity.syncServicePlaylist(activity.playlist);
      // bindListAdapter may also start track 0 when the activity's needsInitialSync is set.
      activity.bindListAdapter(activity.getListView());
      activity.updateShuffleIndicator(activity.getShuffleMode());
      activity.updateRepeatIndicator(activity.getRepeatMode());
      // Only the loaded branch writes the playlist back, because expandPlaylist already passes
      // SAVE_AFTER_EXPANDING to the manager.
      activity.savePlaylist();
      if (switchPlaylists) {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.reset();
      }
      activity.refreshSeekBar();
      // If the service is paused on this playlist, the blink timer resumes as it would after a
      // Paused broadcast.
      if ((activity.audioService != null) && activity.canSeek()) {
        if (activity.audioService.getState() == PlaybackState.Paused) {
          if (activity.cacheTimer != null) {
            activity.cacheTimer.start();
          }
        }
      }
    }
  } else if ("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    // With no saved playlist, the activity asks the manager to build one from the track resources
    // instead.
    activity.expandPlaylist();
  } else if ("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    boolean switchPlaylists = (activity.audioService != null &&
                               (activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
    RepeatMode repeatMode = activity.getRepeatMode();
    PlayOrder shuffleMode = activity.getShuffleMode();
    Playlist playlist = Audio83060_PlaylistManager.getCurrentPlaylist();
    if (playlist != null) {
      activity.playlist = playlist;
      activity.playlist.setRepeatMode(repeatMode);
      activity.playlist.setPlayOrder(shuffleMode);
      
      // Update audio service
      activity.syncServicePlaylist(activity.playlist);
      activity.bindListAdapter(activity.getListView());
      activity.updateShuffleIndicator(activity.getShuffleMode());
      activity.updateRepeatIndicator(activity.getRepeatMode());
      if (switchPlaylists) {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.reset();
      }
    }
    // The spinner is hidden even when no playlist came back.
    activity.hideRefreshProgress();
  } else if ("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
  } else if ("com.draralio.audio.bible.kjv.offline.Audio83060.PlaylistManager.broadcast.ERROR".equals(action)) {
    String status = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
    if (status != null) {
      // valueOf throws IllegalArgumentException for a status string that is not a PlaylistStatus
      // name.
      PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
      switch (playlistStatus) {
        case ERROR_EXPANDING:
          activity.hideRefreshProgress();
        break;

        default: break;
      }
    }
  }
}

}
