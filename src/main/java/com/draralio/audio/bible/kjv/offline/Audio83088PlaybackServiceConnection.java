/*
 * Runs when the playback service binds. It stores the service, brings the seek bar, play/pause
 * buttons and pause blinking in line with it, then reconciles the service's playlist with the
 * activity's. A missing or empty service playlist is replaced by the activity's. A matching one is
 * adopted by both the activity and the list adapter. A different non-empty one is left alone. Mode
 * indicators are refreshed last, on every connect.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class Audio83088PlaybackServiceConnection
implements ServiceConnection {
    final Audio83088 audio;
    
    Audio83088PlaybackServiceConnection(Audio83088 audio) {
        this.audio = audio;
    }
    
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException here.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.refreshSeekBar();
        this.audio.updatePlayPauseButtons(this.audio.audioService.isPlaying());
        // A service that is already paused restarts the blinking current-time display.
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.startBlinking();
        }

        if ((this.audio.playlist != null) && (this.audio.audioService != null)) {
            Playlist currentPlaylist = this.audio.audioService.getPlaylist();
            if ((currentPlaylist == null) || (currentPlaylist.size() == 0)) {
                // The service gets the activity's playlist, is reset, and has autoplay switched
                // off.
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reset();
                this.audio.audioService.setAutoPlay(false);
            }
            else {
                // When the playlists match, the activity takes the service's instance, so both
                // refer to the same object.
                if (this.audio.playlist.isSamePlaylist(currentPlaylist)) {
                    this.audio.playlist = currentPlaylist;
                    this.audio.audioService.reset();
                    this.audio.audioService.setAutoPlay(false);
                    this.audio.refreshViews();
                    
                    PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(currentPlaylist);
                    }
                }
            }
            
            // This runs on every path, including when the service keeps a different playlist.
            this.audio.refreshViews();
            if (this.audio.autoPlay) {
                this.audio.refreshList(this.audio.getListView());
            }
        }
        this.audio.updateModeIndicators();
    }

    public void onServiceDisconnected(ComponentName className) {
        // Only the flag changes here; audioService keeps its last reference.
        this.audio.serviceBound = false;
    }
}
