/*
 * Takes the playback service binding for Audio83092. It syncs the seek bar, play/pause buttons and
 * mode icons to the service, and reconciles the screen's playlist with the service's own.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83092PlaybackConnection implements ServiceConnection {
    final Audio83092 audio;

    Audio83092PlaybackConnection(Audio83092 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName wrapper, IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        this.audio.updatePlayPauseButtons(this.audio.audioService.isPlaying());
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.startProgressTicker();
        }
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, is given this screen's playlist, reset,
            // and has autoplay turned off.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reset();
                this.audio.audioService.setAutoPlay(false);
            } else if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.reset();
                this.audio.audioService.setAutoPlay(false);
                this.audio.refreshViews();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            this.audio.refreshViews();
            if (this.audio.needsPlaylistSync) {
                this.audio.refreshListAdapter(this.audio.getListView());
            }
        }
        this.audio.updateModeIcons();
    }

    public final void onServiceDisconnected(ComponentName component) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.audio.serviceBound = false;
    }
}
