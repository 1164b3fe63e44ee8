package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service, syncs its playlist with the activity's and restores the list view.
 */
final class AudioServiceConnection13 implements ServiceConnection {
    AudioServiceConnection13(Audio83083 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast works only for a binder from the same process.
        this.activity.service = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateControls();
        Audio83083.updateServiceState();
        if (this.activity.service.getState() == PlaybackState.Paused) {
            Audio83083.resumeProgressTicker(this.activity);
        }
        if (this.activity.playlist != null && this.activity.service != null) {
            Playlist servicePlaylist = this.activity.service.getPlaylist();
            // If the service holds a different non-empty playlist, the activity adopts it. A null
            // or empty one receives the activity's playlist instead.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.activity.playlist.differsFrom(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    this.activity.service.refresh();
                    this.activity.service.playTrack(Audio83083.getPendingTrackIndex());
                    Audio83083.getPendingTrackIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.activity.service.setPlaylist(this.activity.playlist);
                this.activity.service.refresh();
                this.activity.service.playTrack(Audio83083.getPendingTrackIndex());
            }
            Audio83083.getPendingTrackIndex();
            // Selection and scroll are restored only when restoreOnConnect is set.
            if (this.activity.restoreOnConnect) {
                Audio83083.restoreSelection(this.activity);
                Audio83083.restoreScrollPosition(this.activity);
            }
        }
        // Runs even when the activity has no playlist.
        Audio83083.onServiceReady(this.activity);
    }

    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared, and service keeps its last reference.
        this.activity.serviceBound = false;
    }

    final Audio83083 activity;
}
