/*
 * Applies playlist-manager results to the Audio83087 activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's current playlist, stamp it with the shuffle and repeat
 * modes saved in preferences, hand it to the service through reconcilePlaylist and redraw the
 * list; the loaded path also saves the playlist and refreshes the seek bar. PLAYLIST_NOT_LOADED
 * starts an expansion, whose answer comes back here as PLAYLIST_EXPANDED. An ERROR broadcast whose
 * status is ERROR_EXPANDING hides the progress indicator.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the Audio83087_PlaylistManager.
 */
public class Audio83087$PlaylistManagerReceiver extends BroadcastReceiver {

   final Audio83087 activity;



   public Audio83087$PlaylistManagerReceiver(Audio83087 activity) {
      super();
      this.activity = activity;
   }



   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before activity.playlist is replaced, so it compares the service's playlist
         // with the old one: true when the service has none or holds the same playlist, so the new
         // instance can be handed over below.
         boolean reconcile = activity.audioService != null &&
                                     (activity.audioService.getPlaylist() == null
                                              || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
         // Always pick up the playback modes from saved preferences:
         RepeatMode oldRepeatMode = activity.getRepeatMode();
         PlayOrder oldPlaylistMode = activity.getPlaylistMode();
         // A null current playlist skips every update, leaving the old playlist and the screen as
         // they were.
         Playlist playlist = Audio83087_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            activity.playlist = playlist;

            // The modes stored with the loaded playlist are overwritten with the preference values
            // read above.
            activity.playlist.setRepeatMode(oldRepeatMode);
            activity.playlist.setPlayOrder(oldPlaylistMode);

            // reconcilePlaylist copies the service's current index and state into the new playlist
            // before the service receives it.
            activity.reconcilePlaylist(activity.playlist);
            activity.refreshList(activity.getListView());
            activity.updateModeIndicators();
            // Only the loaded branch writes the playlist back; the expand request asks the manager
            // to save through its SAVE_AFTER_EXPANDING extra.
            activity.savePlaylist();

            if (reconcile) {
               // setPlaylist followed by reset points the service at the new instance.
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.reset();
            }

            activity.refreshSeekBar();

            // If the service is paused on this playlist, the current time starts blinking again.
            if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
               activity.startBlinking();
            }
         }
      }
      else if ("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                       .equals(action)) {
         // No saved playlist could be used, so the activity builds one from its track resources;
         // the answer arrives here as PLAYLIST_EXPANDED.
         activity.expandPlaylist();
      }
      else if ("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                       .equals(action)) {
         boolean reconcile = activity.audioService != null &&
                                     (activity.audioService.getPlaylist() == null
                                              || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
         // Always pick up the playback modes from saved preferences:
         RepeatMode oldRepeatMode = activity.getRepeatMode();
         PlayOrder oldPlaylistMode = activity.getPlaylistMode();
         Playlist playlist = Audio83087_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            activity.playlist = playlist;

            activity.playlist.setRepeatMode(oldRepeatMode);
            activity.playlist.setPlayOrder(oldPlaylistMode);

            activity.reconcilePlaylist(activity.playlist);
            activity.refreshList(activity.getListView());
            activity.updateModeIndicators();

            if (reconcile) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.reset();
            }
         }
         // Runs even when the manager has no current playlist, so the progress started by
         // expandPlaylist ends here in every case.
         activity.hideProgressIndicator();
      }
      else if ("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusText = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
         if (statusText != null) {
            // The status extra must name a PlaylistStatus constant or valueOf throws; only
            // ERROR_EXPANDING changes anything, ending the expansion progress.
            PlaylistStatus status = PlaylistStatus.valueOf(statusText);
            switch (status) {
               case ERROR_EXPANDING:
                  activity.hideProgressIndicator();
                  break;
               default:
                  break;
            }
         }
      }
   }

}
