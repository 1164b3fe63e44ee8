/*
 * Aligns the second player screen with the playback service after binding. It records the service,
 * refreshes the seek bar and the play or pause buttons, and starts the blink timer when playback
 * is paused. Playlists are then reconciled. An empty service playlist takes the activity's without
 * autoplay, a matching one is adopted by the activity and its adapter, and a different one is left
 * alone. Shuffle and repeat icons are refreshed last from the current modes.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83074AudioServiceConnection implements ServiceConnection {
    final Audio83074 activity;

    Audio83074AudioServiceConnection(Audio83074 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.refreshSeekBar();
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.blinkTimer.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
            } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
                activity.refreshViews();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            activity.refreshViews();
            // The pending sync runs only after reconciliation, so the list is drawn from the
            // playlist just settled on.
            if (activity.pendingPlaylistSync) {
                activity.updateListView(activity.getListView());
            }
        }
        activity.updateShuffleIcon(activity.getPlayOrder());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
