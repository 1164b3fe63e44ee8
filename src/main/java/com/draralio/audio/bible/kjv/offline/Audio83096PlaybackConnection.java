/*
 * Connects the activity to the playback service and brings the screen in line with it. It stores
 * the service, marks it bound, and syncs the seek bar and play/pause buttons. It then reconciles
 * playlists, keeping the service's non-empty matching playlist or handing the activity's own to
 * the service. Shuffle and repeat indicators are refreshed last on each connect. Disconnect only
 * clears the bound flag and leaves audioService set.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83096PlaybackConnection implements ServiceConnection {
    
    final Audio83096 activity;

    Audio83096PlaybackConnection(Audio83096 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());

        // A player found paused on reconnect starts the blinking paused time.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressTimer.start();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist currentPlaylist = activity.audioService.getPlaylist();
            // A non-empty copy of this same playlist in the service wins, and the adapter is pointed at
            // it. An empty or missing one is replaced by the activity's playlist.
            if (currentPlaylist != null && currentPlaylist.size() != 0) {
                // A different non-empty playlist in the service is left as it is, and the activity
                // keeps its own.
                if (activity.playlist.isSamePlaylist(currentPlaylist)) {
                    activity.playlist = currentPlaylist;
                    // Both branches reset the service and turn its auto play off once the playlist
                    // is settled.
                    activity.audioService.reset();

                    activity.audioService.setAutoPlay(false);
                    activity.refreshViews();
                    
                    PlaylistAdapter adapter =
                            (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(currentPlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
                
                activity.audioService.setAutoPlay(false);
            }
            
            activity.refreshViews();
            
            // When needsPlaylistSync is set, the list view is rebound to an adapter after the
            // playlist is settled.
            if (activity.needsPlaylistSync) {
                activity.bindPlaylistAdapter(activity.getListView());
            }
        }

        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
