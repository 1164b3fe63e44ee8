/*
 * Links Audio83081 to the bound audio service and brings its views in line with the service's
 * state. On connect it stores the service, refreshes the seek bar and buttons, and starts blinking
 * when playback is paused. It then reconciles the activity's playlist with the one the service
 * holds, and finally refreshes the mode indicators.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83081AudioServiceConnection implements ServiceConnection {
    final Audio83081 activity;

    Audio83081AudioServiceConnection(Audio83081 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.isServiceBound = true;
        this.activity.refreshSeekBar();
        this.activity.updatePlayPauseButtons(this.activity.audioService.isPlaying());
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.startBlinking();
        }
        // audioService was already used above, so in practice this only tests whether the activity
        // has a playlist.
        if (!(this.activity.playlist == null || this.activity.audioService == null)) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // If the service has no playlist, the activity's playlist is handed over and it does not
            // start playing by itself.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.reset();
                this.activity.audioService.setAutoPlay(false);
            } else if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.reset();
                this.activity.audioService.setAutoPlay(false);
                this.activity.refreshViews();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            this.activity.refreshViews();
            // updateListAdapter runs only after reconciliation, so it sees the final playlist.
            if (this.activity.autoPlayPending) {
                this.activity.updateListAdapter(this.activity.getListView());
            }
        }
        this.activity.refreshModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.activity.isServiceBound = false;
    }
}
