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
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());
        // A service that is already paused at connect time gets the paused handling straight away.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.startTimeBlink();
        }
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist playbackList = audio.audioService.getPlaylist();
            // A missing or empty service playlist takes the activity's playlist. Otherwise a
            // copy of this same playlist in the service wins, replaces the activity's playlist and is handed to
            // the adapter.
            if (playbackList == null || playbackList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            } else {
                if (audio.playlist.isSamePlaylist(playbackList)) {
                    audio.playlist = playbackList;
                    audio.audioService.reset();
                    audio.audioService.setAutoPlay(false);
                    audio.refreshViews();
                    final PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playbackList);
                    }
                }
            }
            audio.refreshViews();
            // The list is refreshed (and may start track 0) only while initialSyncPending is set.
            if (audio.initialSyncPending) {
                audio.refreshListAdapter(audio.getListView());
            }
        }
        // Buttons are refreshed on every connect, even when the activity has no playlist.
        audio.updateModeIcons();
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
