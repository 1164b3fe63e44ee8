/*
 * Binds Audio83069 to the playback service and reconciles the two playlists on connect. The
 * service is stored, the UI is updated, and the progress timer starts if the service is paused.
 * With an activity playlist present, an absent or empty service playlist takes the activity's. A
 * matching one is adopted by the activity and adapter, and a different one changes neither list. A
 * pending sync then plays track 0.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connects Audio83069 to the playback service and reconciles the two playlists. */
final class Audio83069PlaybackConnection implements ServiceConnection {
    final Audio83069 activity;

    Audio83069PlaybackConnection(Audio83069 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
        activity.updatePlaybackUi();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressTimer.start();
        }
        // Without an activity playlist, the reconciliation and the pending play are skipped, and
        // only the mode indicators update.
        if (activity.playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // The service's copy of this playlist wins; a missing or empty one takes
            // the activity's.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
            } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.reset();
                activity.refreshViews();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            activity.refreshViews();
            if (activity.playlistSyncPending) {
                activity.playTrack(0);
                // The flag is cleared after playTrack, so a later reconnect does not play track 0
                // again.
                activity.playlistSyncPending = false;
            }
        }
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
