/*
 * Handles the binding to the playback service for Audio83098. On connect it stores the service and
 * syncs the seek bar and play/pause buttons, then reconciles playlists. A non-empty service copy
 * of the same playlist replaces the activity's; otherwise the activity's playlist is pushed into
 * the service. In both cases the service is reset and autoplay turned off, and the shuffle and
 * repeat indicators are refreshed last. On disconnect only the bound flag is cleared.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83098AudioServiceConnection implements ServiceConnection {

    final Audio83098 activity;

    Audio83098AudioServiceConnection(Audio83098 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        // Button state comes from the service's live playing flag.
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());

        // A player found paused on reconnect starts the blinking paused time.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressTimer.start();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist currentPlaylist = activity.audioService.getPlaylist();
            // A non-empty copy of this same playlist in the service replaces the activity's one and
            // is handed to the adapter. An empty or missing one is overwritten by the activity's
            // playlist.
            if (currentPlaylist != null && currentPlaylist.size() != 0) {
                // A non-empty service playlist that is a different playlist leaves both sides
                // unchanged; only the redraw and indicator updates below still run.
                if (activity.playlist.isSamePlaylist(currentPlaylist)) {
                    activity.playlist = currentPlaylist;
                    // Both branches reset the service first and disable autoplay afterwards.
                    activity.audioService.reset();

                    activity.audioService.setAutoPlay(false);
                    activity.refreshViews();

                    PlaylistAdapter adapter =
                            (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        // The adapter is pointed at the service's instance so the list and the
                        // service share one playlist object.
                        adapter.setPlaylist(currentPlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();

                activity.audioService.setAutoPlay(false);
            }

            // Runs in both branches, so the same-playlist branch redraws twice.
            activity.refreshViews();

            // The list adapter is rebuilt from the list view only when a resync was requested.
            if (activity.needsPlaylistSync) {
                activity.bindPlaylistAdapter(activity.getListView());
            }
        }

        // These run even when there is no playlist to reconcile.
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag drops; the service field and the views are left as they are.
        activity.serviceBound = false;
    }
}
