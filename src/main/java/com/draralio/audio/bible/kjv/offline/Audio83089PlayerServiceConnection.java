/*
 * Runs when the playback service binds and syncs this screen with it: seek bar, play/pause
 * buttons, the fade effect if paused, then the playlist. A missing or empty service playlist
 * receives this screen's playlist. An equal one replaces both the screen's and the adapter's
 * instances. A different one is left untouched. Shuffle and repeat indicators are refreshed at the
 * end of every connect.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds to AudioService and syncs its playlist with this screen's playlist. */
final class Audio83089PlayerServiceConnection implements ServiceConnection {

    final Audio83089 audio;

    Audio83089PlayerServiceConnection(Audio83089 activity) {
        this.audio = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException here.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());

        if (audio.audioService.getState() == PlaybackState.Paused) {
            // A service already paused starts the fade; the state receiver stops it again on
            // Playing, Preparing or Stopped.
            audio.fadeHelper.start();
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Replacing the playlist resets the service and turns autoplay off.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            } else if (audio.playlist.isSamePlaylist(servicePlaylist)) {
                // The screen adopts the service's instance, so both refer to one playlist object.
                audio.playlist = servicePlaylist;
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
                audio.refreshViews();

                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // This runs even when the service keeps a different playlist.
            audio.refreshViews();
            // When needsInitialSync is set, the list adapter is bound to the list view after the
            // playlist is settled.
            if (audio.needsInitialSync) {
                audio.bindListAdapter(audio.getListView());
            }
        }

        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag changes here; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
