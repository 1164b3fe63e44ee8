package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection6 implements ServiceConnection {
    private final Audio83086 audio;

    PlaybackServiceConnection6(final Audio83086 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(final ComponentName name,
            final IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        audio.refreshPlayback();
        // A service already paused when binding finishes gets the paused display right away.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.showPausedState();
        }
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist audioPlaylist = audio.audioService.getPlaylist();
            // A service with no playlist or an empty one takes this activity's playlist and its
            // current track.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setCurrentTrack(audio.getCurrentTrackIndex());
            }
            else if (audio.playlist.isDifferentFrom(audioPlaylist)) {
                // When the lists differ, the service's playlist wins, and the activity and the
                // adapter adopt it.
                audio.playlist = audioPlaylist;
                audio.audioService.refresh();
                audio.audioService.setCurrentTrack(audio.getCurrentTrackIndex());
                audio.getCurrentTrackIndex();
                final PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.updatePlaylist(audioPlaylist);
                }
            }
            audio.getCurrentTrackIndex();
            // List selection and scroll are restored only while a restore is pending.
            if (audio.pendingListSelection) {
                audio.restoreListState();
                audio.restoreScrollPosition();
            }
        }
        audio.onPlaybackConnected();
    }

    public final void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
