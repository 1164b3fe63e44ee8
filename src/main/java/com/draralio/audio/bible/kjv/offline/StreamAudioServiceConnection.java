package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists once connected.
 */
final class StreamAudioServiceConnection implements ServiceConnection {
    final Audio83076 player;

    StreamAudioServiceConnection(Audio83076 p) {
        this.player = p;
    }

    @Override
    public void onServiceConnected(ComponentName c, IBinder s) {
        player.audioService = (AudioService) ((ServiceBinder) s).getService();
        player.serviceBound = true;
        player.refreshDisplay();
        Audio83076.syncPlaybackUi();

        // A paused service shows up in the UI right after binding.
        if (player.audioService.getState() == PlaybackState.Paused) {
            Audio83076.showPausedState(player);
        }

        if (player.playlist != null && player.audioService != null) {
            Playlist svcPlaylist = player.audioService.getPlaylist();
            // An empty service takes this activity's playlist, and setPlaylist, reload and
            // setSelectedIndex run in that order.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.reload();
                player.audioService.setSelectedIndex(Audio83076.getSelectedIndex());
            } else {
                // If both sides hold playlists and they differ, the service's playlist wins and
                // the activity and its adapter switch to it.
                boolean differs = player.playlist.differsFrom(svcPlaylist);
                if (differs) {
                    player.playlist = svcPlaylist;
                    player.audioService.reload();
                    player.audioService.setSelectedIndex(Audio83076.getSelectedIndex());
                    Audio83076.getSelectedIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            }

            Audio83076.getSelectedIndex();
            // Saved position and selection are restored only when resumePending is set.
            if (player.resumePending) {
                Audio83076.restorePosition(player);
                Audio83076.restoreSelection(player);
            }
        }

        Audio83076.finishServiceSetup(player);
    }

    @Override
    public void onServiceDisconnected(ComponentName c) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        player.serviceBound = false;
    }
}
