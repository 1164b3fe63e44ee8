package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds to AudioService and syncs its playlist with this screen's playlist. */
final class PlayerServiceConnection5 implements ServiceConnection {

    final Audio83089 audio;

    PlayerServiceConnection5(Audio83089 activity) {
        this.audio = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio83089.ensureServiceBound();

        // A paused player updates the play/pause control right away.
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio83089.updatePlayPauseState(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this screen's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setSessionKey(Audio83089.getSessionKey());
            } else if (audio.playlist.isDifferent(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.refresh();
                audio.audioService.setSessionKey(Audio83089.getSessionKey());

                Audio83089.getSessionKey();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Audio83089.getSessionKey();
            // Sync and track display refresh only when an initial sync is pending.
            if (audio.needsInitialSync) {
                Audio83089.syncPlaylistState(audio);
                Audio83089.refreshTrackDisplay(audio);
            }
        }

        // Runs even when this screen has no playlist.
        Audio83089.updateControls(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
