package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity with the audio service.
 */
final class PlaybackServiceConnection implements ServiceConnection {            
    /** The activity to call back. */
    final Audio83104 audio;

    /**
     * Constructs the PlaybackServiceConnection.
     * 
     * @param activity The activity to call back
     */
    PlaybackServiceConnection(final Audio83104 activity) {
        this.audio = activity;
    }

    /**
     * Handles a service connection.
     * 
     * @param name The service name
     * @param service The binding to connect
     */
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException here.
        final ServiceBinder binder = (ServiceBinder) service;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        Audio83104.getTag();
        // A service that is already paused at connect time gets the paused handling straight away.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.handlePaused();
        }
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist playbackList = audio.audioService.getPlaylist();
            // A missing or empty service playlist takes the activity's playlist. Otherwise a
            // differing service playlist wins, replaces the activity's playlist and is handed to
            // the adapter.
            if (playbackList == null || playbackList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setIdCode(Audio83104.get_id_code());
            } else {
                if (audio.playlist.differsFrom(playbackList)) {
                    audio.playlist = playbackList;
                    audio.audioService.reset();
                    audio.audioService.setIdCode(Audio83104.get_id_code());
                    Audio83104.get_id_code();
                    final PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playbackList);
                    }
                }
            }
            Audio83104.get_id_code();
            // Last playback and the cache sync run only while initialSyncPending is set.
            if (audio.initialSyncPending) {
                audio.enableLastPlayback();
                audio.syncCacheStates();
            }
        }
        // Buttons are refreshed on every connect, even when the activity has no playlist.
        audio.toggleButtons();
    }     

    /**
     * Handles a service disconnection.
     * 
     * @param name The class name
     */
    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Only the bound flag is cleared here; audioService is not nulled.
        audio.serviceBound = false;
    }
}
