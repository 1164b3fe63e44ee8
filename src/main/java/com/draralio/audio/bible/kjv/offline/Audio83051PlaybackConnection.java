/*
 * Links an Audio83051 screen to the playback service once binding completes. It takes the
 * AudioService from the binder, syncs the play/pause, progress, shuffle and repeat controls, and
 * settles whose playlist is used. A service with no playlist or an empty one takes the activity's,
 * and one holding the same playlist hands its copy back to the activity. On disconnect only
 * serviceConnected is cleared, so audioService keeps its last reference.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83051PlaybackConnection implements ServiceConnection
{
    final Audio83051 audio;

    Audio83051PlaybackConnection(Audio83051 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a ServiceBinder that wraps an AudioService, or these casts throw
        // ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        audio.serviceConnected = true;
        audio.updatePlaybackUi();
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());
        // Of the playback states, only Paused starts progressHelper at this point.
        if(audio.audioService.getState() == PlaybackState.Paused)
            audio.progressHelper.start();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // If the service has no playlist or an empty one, it takes this activity's playlist.
            // If it holds this same playlist, the service's list replaces the local one and the
            // adapter's.
            if(playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            } else
            if(audio.playlist.isSamePlaylist(playlist))
            {
                audio.playlist = playlist;
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
                audio.refreshViews();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            audio.refreshViews();
            if(audio.pendingListSync)
            {
                audio.updateListView(audio.getListView());
            }
        }
        // Shuffle and repeat icons are refreshed on every connect, whichever playlist branch ran.
        audio.updateShuffleIcon(audio.getShuffleMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        audio.serviceConnected = false;
    }
}
