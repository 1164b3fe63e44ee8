/*
 * Links this screen to the playback service once it binds. It stores the service, updates the seek
 * bar and controls, then reconciles playlists. A service with no playlist takes the screen's
 * playlist, while a matching one replaces the screen's copy and the adapter's. Either way the
 * service is reset and autoplay turned off.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83093PlaybackServiceConnection implements ServiceConnection {
    final Audio83093 audio;

    Audio83093PlaybackServiceConnection(Audio83093 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.setControlState();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes this screen's playlist.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            } else if (audio.playlist.isSamePlaylist(playlist)) {
                audio.playlist = playlist;
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
                audio.refreshViews();
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            audio.refreshViews();
            // needsPlaylistSync asks for the list adapter to be rebuilt against the list view
            // after the refresh.
            if (audio.needsPlaylistSync) {
                audio.refreshListAdapter(audio.getListView());
            }
        }
        // This runs on every connect, whether or not any playlist was synced.
        audio.updateViews();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
