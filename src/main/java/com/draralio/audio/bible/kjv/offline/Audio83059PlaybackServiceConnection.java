/*
 * Hooks the bound audio service into the Audio83059 activity. Connecting stores the service,
 * refreshes the controls and play/pause buttons, and starts the progress ticker when paused. It
 * then reconciles the service's playlist with the activity's own list, redraws and updates the
 * mode icons. Disconnecting clears only the bound flag, and the service field keeps its last
 * value.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83059PlaybackServiceConnection implements ServiceConnection {
    final Audio83059 activity;


    Audio83059PlaybackServiceConnection(Audio83059 activity) {
        this.activity = activity;
    }


    public void onServiceConnected(ComponentName name, IBinder binder) {

        this.activity.audioService = ((AudioService) ((ServiceBinder) binder).getService());

        this.activity.audioServiceBound = true;


        this.activity.updateControls();

        this.activity.updatePlayPauseButtons(this.activity.audioService.isPlaying());
        if (this.activity.audioService.getState() == PlaybackState.Paused) this.activity.startProgressTicker();


        // Reconciliation is skipped while the activity has no playlist of its own yet.
        if ((this.activity.playlist != null) && (this.activity.audioService != null)) {
            Playlist localPlaylist = this.activity.audioService.getPlaylist();

            // A non-empty service playlist wins. The activity adopts its copy of the same playlist and points
            // the adapter at it.
            if ((localPlaylist != null) && (localPlaylist.size() != 0)) {
                // A non-empty service playlist for a different list leaves both playlists as they
                // are.
                if (this.activity.playlist.isSamePlaylist(localPlaylist)) {
                    this.activity.playlist = localPlaylist;
                    this.activity.audioService.reset();
                    this.activity.audioService.setAutoPlay(false);
                    this.activity.refreshViews();
                    PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (localPlaylistAdapter != null) {
                        localPlaylistAdapter.setPlaylist(localPlaylist);
                    }
                }
            } else {
                // An empty or missing service playlist takes the activity's list, which is then
                // reset with autoplay off.
                this.activity.audioService.setPlaylist(this.activity.playlist);


                this.activity.audioService.reset();
                this.activity.audioService.setAutoPlay(false);
            }
            this.activity.refreshViews();
            // playOnBind only decides whether the list adapter is refreshed against the list view.
            if (this.activity.playOnBind) {
                this.activity.refreshListAdapter(this.activity.getListView());
            }
        }


        this.activity.updateModeIcons();
    }


    public void onServiceDisconnected(ComponentName name) {
        this.activity.audioServiceBound = false;
    }
}
