/*
 * Links the host activity to the playback service once the binding connects. It stores the
 * service, refreshes the seek bar and play and pause buttons, and starts the progress updater for
 * a paused player. It then reconciles playlists: a service with no playlist adopts the activity's
 * playlist, while a service already on the same playlist gives its instance to the activity and
 * adapter, so both sides share one object. Disconnection only clears the connected flag; the
 * service reference is kept.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83110PlaybackServiceConnection implements ServiceConnection {
    final Audio83110 audio;

    Audio83110PlaybackServiceConnection(final Audio83110 audio) {
        this.audio = audio;
    }

    // Handle playback service connection
    @Override
    public final void onServiceConnected(
            final ComponentName className,
            final IBinder service
    ) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());
        if (audio.audioService.getState() == PlaybackState.Paused) {
            // Only a paused player starts progressUpdater here; a playing or stopped one does not.
            audio.progressUpdater.start();
        }
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A player with no playlist adopts this one.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
            } else if (audio.playlist.isSamePlaylist(servicePlaylist)) {
                // Taking the service's instance means later changes by either side act on the same
                // playlist object, and the adapter is repointed so its rows show that instance.
                audio.playlist = servicePlaylist;
                audio.audioService.reset();
                audio.refreshViews();
                final PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            audio.refreshViews();
            // A sync that was still pending when the service connected is finished now, through
            // refreshList on the activity's list view.
            if (audio.needsPlaylistSync) {
                audio.refreshList(audio.getListView());
            }
        }
        audio.updateShuffleIndicator(audio.getShuffleMode());
    }

    // Handle playback service disconnection
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        audio.serviceConnected = false;
    }
}
