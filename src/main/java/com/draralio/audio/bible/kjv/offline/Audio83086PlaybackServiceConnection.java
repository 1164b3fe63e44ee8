/*
 * Runs when the activity binds to or unbinds from the playback service. On connect, it stores the
 * service, syncs the seek bar, play/pause buttons and mode indicators, and reconciles playlists. A
 * service with an empty or null playlist takes the activity's playlist, while a matching one
 * replaces it. On disconnect it only clears serviceBound.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83086PlaybackServiceConnection implements ServiceConnection {
    private final Audio83086 audio;

    Audio83086PlaybackServiceConnection(final Audio83086 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(final ComponentName name,
            final IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.frostingFader.start();
        }
        // When the activity has no playlist, reconciliation is skipped, but the shuffle and repeat
        // indicators below still update.
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist audioPlaylist = audio.audioService.getPlaylist();
            // A service with no playlist or an empty one takes this activity's playlist, reset
            // without auto-play.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            }
            else if (audio.playlist.isSamePlaylist(audioPlaylist)) {
                // When the lists match, the service's copy wins, and the activity and the
                // adapter adopt it.
                audio.playlist = audioPlaylist;
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
                audio.refreshViews();
                final PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(audioPlaylist);
                }
            }
            // This runs in every branch, including the one where the service holds a different
            // playlist, which is left untouched. In the matching case, views refresh twice.
            audio.refreshViews();
            if (audio.pendingListSelection) {
                // When pendingListSelection is set, updateList is run again now that the service
                // is bound.
                audio.updateList(audio.getListView());
            }
        }
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    public final void onServiceDisconnected(final ComponentName name) {
        audio.serviceBound = false;
    }
}
