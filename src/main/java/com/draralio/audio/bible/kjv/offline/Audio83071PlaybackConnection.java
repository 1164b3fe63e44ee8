/*
 * Handles the playback service binding. On connect it stores the service, updates the seek bar,
 * starts the ticker when the service is paused and reconciles playlists with it, then refreshes
 * the views and indicators. On disconnect only the connected flag is cleared; the service
 * reference stays set.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83071PlaybackConnection implements ServiceConnection {
    final Audio83071     activity;

    Audio83071PlaybackConnection( Audio83071 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected( ComponentName name, IBinder binder ) {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        // A paused service gets the blinking time text, matching its paused state.
        if ( activity.audioService.getState() == PlaybackState.Paused ) {
            activity.startTicker();
        }
        if ( activity.playlist != null && activity.audioService != null ) {
            Playlist playlist = activity.audioService.getPlaylist();
            // The service has no playlist, so the activity's playlist is pushed to it; a service
            // holding this same playlist keeps its copy, and the activity and adapter take it over.
            if ( playlist == null || playlist.size() == 0 ) {
                activity.audioService.setPlaylist( activity.playlist );
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
            } else
            if ( activity.playlist.isSamePlaylist( playlist ) ) {
                activity.playlist = playlist;
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
                activity.refreshViews();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if ( playlistadapter != null )
                    playlistadapter.setPlaylist( playlist );
            }
            activity.refreshViews();
            // needsPlaylistSync asks for the first track to play once the service is ready. It is
            // cleared straight after, so later reconnects don't restart playback.
            if ( activity.needsPlaylistSync ) {
                activity.playTrack( 0 );
                activity.needsPlaylistSync = false;
            }
        }
        activity.refreshIndicators();
    }

    @Override
    public final void onServiceDisconnected( ComponentName name ) {
        activity.serviceConnected = false;
    }
}
