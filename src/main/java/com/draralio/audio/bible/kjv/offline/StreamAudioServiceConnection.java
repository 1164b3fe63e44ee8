package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists once connected.
 */
final class StreamAudioServiceConnection implements ServiceConnection {
    final Audio83076 player;

    StreamAudioServiceConnection(Audio83076 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        player.audioService = (AudioService) ((ServiceBinder) binder).getService();
        player.serviceBound = true;
        player.refreshDisplay();
        player.updatePlayPauseButtons(player.audioService.isPlaying());

        // A paused service shows up in the UI right after binding.
        if (player.audioService.getState() == PlaybackState.Paused) {
            player.progressTicker.start();
        }

        if (player.playlist != null && player.audioService != null) {
            Playlist svcPlaylist = player.audioService.getPlaylist();
            // An empty service takes this activity's playlist, and setPlaylist and
            // reset run in that order.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.reset();
            } else {
                // If both sides hold the same playlist, the service's copy wins and
                // the activity and its adapter switch to it.
                boolean same = player.playlist.isSamePlaylist(svcPlaylist);
                if (same) {
                    player.playlist = svcPlaylist;
                    player.audioService.reset();
                    player.refreshViews();
                    PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            }

            player.refreshViews();
            // The list is bound to the service only when resumePending is set.
            if (player.resumePending) {
                player.bindListView(player.getListView());
            }
        }

        player.updateShuffleIcon(player.getShuffleMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        player.serviceBound = false;
    }
}
