package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the player service and reconciles the activity's playlist with the one the
 * service holds.
 */
final class Audio83103PlaybackConnection implements ServiceConnection {

    final Audio83103 activity;

    Audio83103PlaybackConnection(Audio83103 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
        // A paused player makes the current time blink at once.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressUpdater.start();
        }
        if (activity.playlist != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // A service without a playlist takes this one; a copy of this same playlist in the
            // service replaces the local one and the adapter's.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
            } else if (activity.playlist.isSamePlaylist(playlist)) {
                activity.playlist = playlist;
                activity.audioService.reset();
                activity.refreshViews();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            activity.refreshViews();
            if (activity.needsListRefresh) {
                activity.updateListView(activity.getListView());
            }
        }
        activity.updateShuffleIndicator(activity.currentShuffleMode());
        activity.updateRepeatIndicator(activity.currentRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
