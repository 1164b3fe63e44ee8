package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service to the screen and reconciles the two playlists.
 */
final class PlayerServiceConnectionTwo implements ServiceConnection {
    final Audio83078 activity;

    PlayerServiceConnectionTwo(Audio83078 audio83078) {
        activity = audio83078;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder service) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        activity.audioService = ((ServiceBinder<AudioService>) service).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio83078.updatePlaybackControls();

        if (activity.audioService.getState() == PlaybackState.Paused) {
            Audio83078.showPausedState(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty service playlist takes the screen's; a different one replaces the screen's,
            // and the adapter follows it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
                activity.audioService.setPlayOrder(Audio83078.currentPlayOrder());
            }
            else if (activity.playlist.isDifferentFrom(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.reset();
                activity.audioService.setPlayOrder(Audio83078.currentPlayOrder());

                Audio83078.currentPlayOrder();

                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Audio83078.currentPlayOrder();

            // A pending sync runs only once both the playlist and the service exist.
            if (activity.pendingPlaylistSync) {
                Audio83078.syncPendingPlaylist(activity);
                Audio83078.loadPendingTrack(activity);
            }
        }

        Audio83078.refreshAfterConnect(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        // Only the flag is cleared; audioService still holds the old reference.
        activity.serviceConnected = false;
    }
};
