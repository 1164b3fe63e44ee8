/*
 * Syncs the Audio83063 screen with the audio service once it is bound. It stores the service,
 * refreshes the playback state and restarts the progress timer when playback is paused. If the
 * service has no tracks, it takes the screen's playlist. If the service already holds the same
 * playlist, the screen adopts the service's instance instead. A pending selection then plays track
 * 0, and the shuffle and repeat indicators are refreshed last.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83063AudioServiceConnection
    implements ServiceConnection
{

    Audio83063AudioServiceConnection(Audio83063 activity)
    {
        owner = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        owner.audioService = (AudioService)((ServiceBinder)binder).getService();
        owner.serviceBound = true;
        owner.refreshPlaybackState();
        if (owner.audioService.getState() == PlaybackState.Paused)
            owner.progressTimer.start();
        if (owner.playlist != null && owner.audioService != null)
        {
            Playlist playlist = owner.audioService.getPlaylist();
            // If the service holds a different non-empty playlist, nothing is changed, and the
            // screen keeps its own playlist.
            if (playlist != null && playlist.size() != 0)
            {
                if (owner.playlist.isSamePlaylist(playlist))
                {
                    owner.playlist = playlist;
                    // Both branches reset the service and turn auto-play off before any pending
                    // selection is played.
                    owner.audioService.reset();
                    owner.audioService.setAutoPlay(false);
                    owner.refreshViews();
                    PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.reset();
                owner.audioService.setAutoPlay(false);
            }
            owner.refreshViews();
            if (owner.pendingSelection)
            {
                owner.playTrack(0);
                // The flag is cleared after playing, so a later reconnect does not start track 0
                // again.
                owner.pendingSelection = false;
            }
        }
        // This runs even when the screen has no playlist.
        owner.setShuffleIndicator(owner.getPlayOrder());
        owner.setRepeatIndicator(owner.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        owner.serviceBound = false;
    }

    final Audio83063 owner;
}
