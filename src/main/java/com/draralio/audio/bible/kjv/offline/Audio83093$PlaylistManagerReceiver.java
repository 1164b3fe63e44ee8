/*
 * Handles the playlist manager's outcome broadcasts. A loaded or expanded list is read from
 * Audio83093_PlaylistManager.getCurrentPlaylist() rather than from the intent, and it keeps the
 * activity's repeat and order settings. It is then synced and shown, and it replaces the service's
 * playlist only when the service held none or the same one. A failed load falls back to expanding
 * the playlist. An expand result, or an ERROR_EXPANDING error, hides the refresh progress.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the results of load, save and expand requests from Audio83093_PlaylistManager and swaps
 * the new playlist into the activity and the service.
 */
public class Audio83093$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio83093 activity;

    public Audio83093$PlaylistManagerReceiver(Audio83093 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Playlist newPlaylist = null;
        String action = intent.getAction();

        if ("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Must be computed before activity.playlist is replaced, because it compares the
            // service's list with the old one. It is true when the service is bound and has no
            // playlist or the same playlist, and false when no service is bound.
            boolean matches = ( activity.audioService != null && ( activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist( activity.playlist) ) );
            // Read before the swap so the current repeat and order choices carry over onto the new
            // list.
            RepeatMode repeatMode =  activity.getRepeatMode();
            PlayOrder shuffleMode =  activity.getShuffleMode();

            newPlaylist =  Audio83093_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                 activity.playlist = newPlaylist;
                 activity.playlist.setRepeatMode(repeatMode);
                 activity.playlist.setPlayOrder(shuffleMode);

                 Audio83093.syncPlaylist(activity, activity.playlist);
            } else {
                // Without a current playlist the whole update is skipped, including the save and
                // the service swap.
                return;
            }

            activity.refreshListAdapter( activity.getListView());

            activity.updateViews();
            
            // Only this loaded path saves; the expanded path below does not.
            activity.savePlaylist();

            if (matches) {
                 activity.audioService.setPlaylist( activity.playlist);
                activity.audioService.reset();
            }
            
             activity.updateSeekBar();

            // Only a paused service gets its control state reapplied after the seek bar update.
            if ( activity.audioService != null && activity.isPlaylistPlaying()) {
                if (activity.audioService.getState() == PlaybackState.Paused) {
                    activity.setControlState();
                }
            }

            
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A failed load is not treated as an error; the activity asks for an expansion
            // instead.
            activity.expandPlaylist();
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same order as the loaded path: the match test and modes are captured before the
            // swap. Here a null playlist still falls through to hiding the progress.
            boolean matches = ( activity.audioService != null && ( activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist( activity.playlist) ) );
            RepeatMode repeatMode =  activity.getRepeatMode();
            PlayOrder shuffleMode =  activity.getShuffleMode();
            
            newPlaylist =  Audio83093_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                 activity.playlist = newPlaylist;
                 activity.playlist.setRepeatMode(repeatMode);
                 activity.playlist.setPlayOrder(shuffleMode);

                 Audio83093.syncPlaylist(activity, activity.playlist);

                activity.refreshListAdapter( activity.getListView());

                activity.updateViews();

                if (matches) {
                     activity.audioService.setPlaylist( activity.playlist);
                    activity.audioService.reset();
                }
            }

            // Runs whether or not a playlist was returned, so the refresh indicator is hidden
            // either way.
            activity.hideRefreshProgress();
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String status = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant; a missing status was already skipped by the null check.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                // Only ERROR_EXPANDING hides the refresh progress; other error statuses change
                // nothing here.
                switch (playlistStatus) { 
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
