package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Handles service binding. */
final class Audio83085PlayerServiceConnection implements ServiceConnection {
    /**
     * Binds the player service to the owner and syncs the two playlists.
     */
    Audio83085PlayerServiceConnection(final Audio83085 outerInstance) {
        owner = outerInstance;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, IBinder service) {
        Playlist controlledPlaylist;
        PlaylistAdapter currentAdapter;

        // The service reference and flag are set before any owner call below.
        owner.audioService = (AudioService)((ServiceBinder)service).getService();
        owner.serviceBound = true;

        owner.updateSeekBar();

        owner.updatePlayPauseButtons(owner.audioService.isPlaying());

        // A service already paused at bind time gets the paused handling at once.
        if (owner.audioService.getState() == PlaybackState.Paused) {
            owner.frostingFader.start();
        }

        // If both playlists are present, check them to ensure that
        //  they are both essentially the same list.
        if ((owner.playlist != null) && (owner.audioService != null)) {
            controlledPlaylist = owner.audioService.getPlaylist();

            // If the service has no playlist, push our playlist into it.
            if ((controlledPlaylist == null) ||
                (controlledPlaylist.size() == 0)) {
                // An empty or missing service playlist is replaced by ours, then reset
                // without auto-play.
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.reset();
                owner.audioService.setAutoPlay(false);
            }
            else {
                // On a match, our playlist is replaced by the service's instance, so both share
                // one object.
                if (owner.playlist.isSamePlaylist(controlledPlaylist)) {
                    // Update the controlling playlist
                    owner.playlist = controlledPlaylist;

                    owner.audioService.reset();
                    owner.audioService.setAutoPlay(false);
                    owner.refreshViews();

                    currentAdapter = (PlaylistAdapter)owner.getListAdapter();
                    if (currentAdapter != null) {
                        // The adapter must show that same shared instance.
                        currentAdapter.setPlaylist(controlledPlaylist);
                    }
                }
            }

            owner.refreshViews();

            // A pending selection is restored only after the playlists are reconciled.
            if (owner.pendingListSelection) {
                owner.updateList(owner.getListView());
            }
        }

        owner.updateShuffleIndicator(owner.getPlaylistMode());
        owner.updateRepeatIndicator(owner.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        owner.serviceBound = false;
    }

    private final Audio83085 owner;
}
