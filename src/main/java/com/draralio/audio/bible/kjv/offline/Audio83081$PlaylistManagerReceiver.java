/*
 * Reacts to the playlist manager's broadcasts for the audio list activity. A loaded or expanded
 * playlist replaces the activity's playlist, a playlist that could not be loaded starts an
 * expansion, and an expansion error ends the refresh progress indicator. When the playlist is
 * replaced, the user's stored repeat mode and play order are kept, the service's current track and
 * state move to the new playlist, and the list and mode indicators are refreshed. The new playlist
 * comes from Audio83081_PlaylistManager.getCurrentPlaylist, not from the intent.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83081$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio83081 activity;

    public Audio83081$PlaylistManagerReceiver(Audio83081 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // hadOldPlaylist ends up true only when audioService is set and has no playlist or holds
        // the activity's previous playlist. In that case the service is switched to the new
        // playlist and reset further down.
        boolean hadOldPlaylist = true;
        String action = intent.getAction();
        if("com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if(this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
                hadOldPlaylist = true;
            } else {
                hadOldPlaylist = false;
            }

            // The modes are read from preferences before the swap, so they override whatever the
            // loaded playlist carried.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playlistMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Audio83081_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                this.activity.transferPlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                this.activity.refreshModeIndicators();
                // Only the loaded path saves the playlist back and, below, refreshes the seek bar
                // and resumes blinking for a paused service; the expanded path skips these steps.
                this.activity.savePlaylist();
                if(hadOldPlaylist) {
                    // audioService is non-null here, because hadOldPlaylist can only be true after
                    // the null check above.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reset();
                }

                this.activity.refreshSeekBar();
                if(this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startBlinking();
                }
            }
        } else if("com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist file that could not be loaded falls back to building the playlist again
            // from the bundled resource arrays.
            this.activity.expandPlaylist();
        } else if("com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if(this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
                hadOldPlaylist = true;
            } else {
                hadOldPlaylist = false;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playlistMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Audio83081_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                this.activity.transferPlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                this.activity.refreshModeIndicators();
                if(hadOldPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reset();
                }
            }

            // The progress indicator is hidden even when the manager reports no current playlist.
            this.activity.hideProgressIndicator();
        } else if(!"com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.draralio.audio.bible.kjv.offline.Audio83081.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED gets no handling. For ERROR the status extra is parsed by enum name;
            // a name that matches no constant ends the method.
            String statusValue = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
            if(statusValue != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(statusValue);
                } catch(IllegalArgumentException e) {
                    return;
                }

                switch(status) {
                    // Only ERROR_EXPANDING has an effect: it ends the progress indicator that
                    // expandPlaylist showed.
                    case ERROR_EXPANDING:
                        this.activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
