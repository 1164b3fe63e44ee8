/*
 * Binds Audio83065 to the playback service and syncs playlists on connect. It stores the service,
 * refreshes bindings and starts the progress timer if the service is paused. It then either adopts
 * the service's playlist when it is the same one, or hands the activity's playlist to a service
 * that has none. A pending start plays track 0 once the playlists are settled.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
    final Audio83065 activity;

    PlaybackConnection(Audio83065 activity) {
        this.activity = activity;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.audioBound = true;
        this.activity.refreshBindings();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.startProgressTimer();
        }
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A null or empty service playlist counts as having none. If the service holds a
            // different non-empty playlist, neither side is changed.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                    // The activity and its adapter switch to the service's own Playlist object, so
                    // both work on one instance.
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.reset();
                    this.activity.audioService.setAutoPlay(false);
                    this.activity.refreshViews();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reset();
                this.activity.audioService.setAutoPlay(false);
            }
            this.activity.refreshViews();
            // pendingStart is cleared after playTrack, so each request starts playback once.
            if (this.activity.pendingStart) {
                this.activity.playTrack(0);
                this.activity.pendingStart = false;
            }
        }
        this.activity.updateIndicators();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the bound flag is cleared; audioService keeps its last value.
        this.activity.audioBound = false;
    }
}
