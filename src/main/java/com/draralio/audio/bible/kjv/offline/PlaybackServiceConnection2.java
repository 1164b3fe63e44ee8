package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the playback service and reconciles the activity's playlist with the player's once
 * connected.
 */
final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio83110 audio;

    PlaybackServiceConnection2(final Audio83110 audio) {
        this.audio = audio;
    }

    // Handle playback service connection
    @Override
    public final void onServiceConnected(
            final ComponentName className,
            final IBinder service
    ) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        Audio83110.updateNowPlaying();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio83110.showPausedState(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A player with no playlist adopts this one together with the current track index.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setTrackIndex(Audio83110.currentTrackIndex());
            } else if (audio.playlist.matches(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.refresh();
                audio.audioService.setTrackIndex(Audio83110.currentTrackIndex());
                Audio83110.currentTrackIndex();
                final PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio83110.currentTrackIndex();
            // A pending sync runs only after the playlists are reconciled; the list position is
            // then restored.
            if (audio.needsPlaylistSync) {
                Audio83110.syncPlaylist(audio);
                Audio83110.restorePlaylistPosition(audio);
            }
        }
        Audio83110.refreshControls(audio);
    }

    // Handle playback service disconnection
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared; audioService keeps its old reference.
        audio.serviceConnected = false;
    }
}
