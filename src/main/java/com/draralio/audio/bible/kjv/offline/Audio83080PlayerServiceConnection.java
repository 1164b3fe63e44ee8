/*
 * Syncs the activity with the player service once it binds. It stores the service and sets the
 * bound flag, then updates the play/pause buttons and, when playback is paused, starts the fader.
 * Next it reconciles the playlist between the two and refreshes the shuffle and repeat indicators.
 * On unbind it clears only the bound flag.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83080PlayerServiceConnection implements ServiceConnection {
    
    private final Audio83080 audio;
    
    Audio83080PlayerServiceConnection(Audio83080 audio) {
        this.audio = audio;
    }
    
    public final void onServiceConnected(ComponentName className, IBinder service) {
        
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.audioServiceBound = true;
        
        // initAudioService runs before the state queries below, so the buttons and fader reflect
        // the service after it has been initialised.
        this.audio.initAudioService();
        
        this.audio.updatePlayPauseButtons(this.audio.audioService.isPlaying());

        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.frostingFader.start();
        }
        
        if (this.audio.playlist != null && this.audio.audioService != null) {
            
            Playlist playlist = this.audio.audioService.getPlaylist();
            
            // If the service holds the same non-empty playlist, the activity adopts the service's
            // instance so that both share one object, and the adapter is pointed at it. A
            // different non-empty playlist in the service is left alone.
            if (playlist != null && playlist.size() != 0) {
                
                // check if service already holds the Playlist
                if (this.audio.playlist.isSamePlaylist(playlist)) {
                    
                    this.audio.playlist = playlist;
                    
                    this.audio.audioService.reset();
                    this.audio.audioService.setAutoPlay(false);
                    this.audio.refreshViews();
                    
                    PlaylistAdapter listAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                    
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            }
            else {
                
                // load the activity's Playlist into the service
                this.audio.audioService.setPlaylist(this.audio.playlist);
                // After loading, the service is reset with autoplay off, so binding never starts
                // playback on its own.
                this.audio.audioService.reset();
                this.audio.audioService.setAutoPlay(false);
            }
            this.audio.refreshViews();

            // update playlist view and buttons after relaunch
            if (this.audio.relaunched) {
                this.audio.updateList(this.audio.getListView());
            }
        }
        
        // These run even when there is no playlist, so the indicators always show the current
        // modes after a bind.
        this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
        this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
    }
    
    /**
     * Only the flag changes here, and audioService keeps its reference, unlike the cache
     * connection, which nulls its reference.
     */
    public final void onServiceDisconnected(ComponentName className) {
        this.audio.audioServiceBound = false;
    }
}
