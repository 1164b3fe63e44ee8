/*
 * Wires a bound AudioService into Audio83078. It stores the service, refreshes the seek bar and
 * play/pause state, and restarts the progress timer for a paused service. It then reconciles the
 * screen's playlist with the service's before refreshing the views. A pending playlist sync is
 * completed through updateListAdapter, and the shuffle and repeat icons are set from the stored
 * modes. A disconnect only clears serviceConnected and leaves the service reference in place.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83078PlayerServiceConnection implements ServiceConnection {
    final Audio83078 activity;

    Audio83078PlayerServiceConnection(Audio83078 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder<AudioService>, so a binder of any other type throws
        // ClassCastException.
        activity.audioService = ((ServiceBinder<AudioService>) service).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        activity.updatePlayPauseVisibility(activity.audioService.isPlaying());

        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressDisplay.start();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty service playlist takes the screen's; the same playlist, with its state, replaces
            // the screen's, and the adapter follows it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
            }
            else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);

                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
                activity.refreshViews();
            }
            activity.refreshViews();

            if (activity.pendingPlaylistSync) {
                activity.updateListAdapter(activity.getListView());
            }
        }

        activity.updateShuffleIcon(activity.getShuffleMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceConnected = false;
    }
};
