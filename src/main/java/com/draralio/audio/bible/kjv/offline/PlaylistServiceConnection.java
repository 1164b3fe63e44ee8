/*
 * Links the activity to the audio service when the binding completes. It stores the service, syncs
 * the controls and play/pause state, and reconciles playlists between the two. If the service
 * holds the same playlist, the activity adopts the service's instance. If the service holds no
 * playlist or an empty one, it receives the activity's playlist.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection
    implements ServiceConnection
{

    PlaylistServiceConnection(Audio83064 activity)
    {
        owner = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        owner.audioService = (AudioService)((ServiceBinder)binder).getService();
        owner.audioServiceBound = true;
        owner.refreshControls();
        owner.updatePlayPauseButtons(owner.audioService.isPlaying());
        // The progress ticker is started here only for the Paused state.
        if (owner.audioService.getState() == PlaybackState.Paused)
            owner.startProgressTicker();
        if (owner.playlist != null && owner.audioService != null)
        {
            Playlist playlist = owner.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // A different, non-empty service playlist is left untouched, and the activity
                // keeps its own.
                if (owner.playlist.isSamePlaylist(playlist))
                {
                    // The service's instance replaces the local one and is passed to the adapter,
                    // so both views share one object.
                    owner.playlist = playlist;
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
            if (owner.autoPlayPending)
            {
                owner.refreshListAdapter(owner.getListView());
            }
        }
        owner.updateModeIcons();
    }

    /**
     * Only the bound flag is cleared; audioService keeps its last value.
     */
    public final void onServiceDisconnected(ComponentName name)
    {
        owner.audioServiceBound = false;
    }

    final Audio83064 owner;
}
