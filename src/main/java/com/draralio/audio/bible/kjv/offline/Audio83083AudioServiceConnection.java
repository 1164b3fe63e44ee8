/*
 * Runs when the activity binds to the player service, storing the service on the activity, marking
 * it bound and bringing the controls, play/pause buttons and mode icons up to date. If the
 * activity has a playlist, it then reconciles it with the service's playlist through the
 * activity's shared playlist field. On disconnect only the bound flag is cleared.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83083AudioServiceConnection implements ServiceConnection {
    Audio83083AudioServiceConnection(Audio83083 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioService, or the casts throw
        // ClassCastException.
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateControls();
        this.activity.updatePlayPauseButtons(this.activity.audioService.isPlaying());
        // Only the Paused state starts the time blink here, and no other state stops it.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.startTimeBlink();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // If the service holds this same playlist, the activity adopts the service's copy. A null
            // or empty one receives the activity's playlist instead.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that differs from the activity's is left alone, and
                // the service keeps it.
                if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    // Both branches reset the service and turn auto-play off after the playlists
                    // are matched.
                    this.activity.audioService.reset();
                    this.activity.audioService.setAutoPlay(false);
                    this.activity.refreshViews();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (adapter != null) {
                        // Gives the adapter the same playlist object the activity now holds.
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reset();
                this.activity.audioService.setAutoPlay(false);
            }
            // Runs after either branch, so the adopting branch refreshes views twice.
            this.activity.refreshViews();
            // The list adapter is refreshed only when restoreOnConnect is set.
            if (this.activity.restoreOnConnect) {
                this.activity.refreshListAdapter(this.activity.getListView());
            }
        }
        // Runs whether or not a playlist was reconciled.
        this.activity.updateModeIcons();
    }

    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared, and audioService keeps its last reference.
        this.activity.serviceBound = false;
    }

    final Audio83083 activity;
}
