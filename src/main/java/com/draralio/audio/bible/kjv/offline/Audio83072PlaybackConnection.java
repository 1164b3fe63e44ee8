/*
 * Reconciles the activity with the playback service once it binds. On connect it stores the
 * service, refreshes the seek bar and play state, and starts the progress ticker only when
 * playback is paused. It then matches playlists. An empty service playlist receives the
 * activity's, a matching one is adopted by the activity and its adapter, and a different non-empty
 * one is left untouched in the service. Mode icons are refreshed last, whether or not the activity
 * has a playlist.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83072PlaybackConnection implements ServiceConnection {
    final Audio83072 activity;

    Audio83072PlaybackConnection(Audio83072 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio83072.showPlayingState(activity, activity.audioService.isPlaying());
        if (activity.audioService.getState() == PlaybackState.Paused) {
            Audio83072.startProgressTicker(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty or absent service playlist is replaced by the activity's, which does
            // not start playing by itself.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
            } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                // After this assignment the activity and the adapter hold the very object the
                // service uses, so changes made through the service show up in both.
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
            // A pending sync runs after reconciliation; showPlaylist clears its flag.
            if (activity.playlistSyncPending) {
                Audio83072.showPlaylist(activity, activity.getListView());
            }
        }
        Audio83072.updateModeIcons(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared here; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
