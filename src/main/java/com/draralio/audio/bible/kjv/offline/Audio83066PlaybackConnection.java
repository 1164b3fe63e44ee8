/*
 * Attaches Audio83066 to the playback service and reconciles playlists. On connect it syncs the
 * seek bar and resumes the progress timer when paused. If the screen has a playlist, it either
 * hands that playlist to an empty service or adopts the service's matching instance. It finally
 * plays the first track when a selection sync is pending.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83066PlaybackConnection implements ServiceConnection {
    final Audio83066 owner;

    Audio83066PlaybackConnection(Audio83066 owner) {
        this.owner = owner;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.owner.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.owner.serviceConnected = true;
        this.owner.updateSeekBar();
        if (this.owner.audioService.getState() == PlaybackState.Paused) {
            this.owner.startProgressTimer();
        }
        if (!(this.owner.playlist == null || this.owner.audioService == null)) {
            Playlist servicePlaylist = this.owner.audioService.getPlaylist();
            // An empty or missing service playlist receives the screen's playlist; a different
            // non-empty service playlist is left untouched.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.reset();
                this.owner.audioService.setAutoPlay(false);
            } else if (this.owner.playlist.isSamePlaylist(servicePlaylist)) {
                // Adopting the service's instance makes the screen and the adapter share one
                // playlist object with the service.
                this.owner.playlist = servicePlaylist;
                this.owner.audioService.reset();
                this.owner.audioService.setAutoPlay(false);
                this.owner.refreshViews();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.owner.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            this.owner.refreshViews();
            if (this.owner.pendingSelectionSync) {
                this.owner.playTrack(0);
                this.owner.pendingSelectionSync = false;
            }
        }
        this.owner.updateIndicators();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.owner.serviceConnected = false;
    }
}
