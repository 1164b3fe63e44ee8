package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, reconciles the activity's playlist with the one the service holds.
 */
final class Audio83073PlaybackConnection implements ServiceConnection {
    final Audio83073 activity;

    Audio83073PlaybackConnection(Audio83073 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio83073.refreshPlayerState();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            Audio83073.updatePlayPauseState(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty or absent service playlist is replaced by the activity's, and playback
            // starts at the selected index.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
                activity.audioService.playItem(Audio83073.getSelectedIndex());
            } else if (activity.playlist.matches(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.reset();
                activity.audioService.playItem(Audio83073.getSelectedIndex());
                Audio83073.getSelectedIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.updatePlaylist(servicePlaylist);
                }
            }
            Audio83073.getSelectedIndex();
            // A pending playlist load runs after reconciliation, then its flag is cleared.
            if (activity.playlistSyncPending) {
                Audio83073.loadPendingPlaylist(activity);
                Audio83073.clearPendingSync(activity);
            }
        }
        Audio83073.onServiceReady(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared here.
        activity.serviceBound = false;
    }
}
