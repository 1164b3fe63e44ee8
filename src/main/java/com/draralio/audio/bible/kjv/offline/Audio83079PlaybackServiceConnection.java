package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, adopts the service's playlist if it comes from the same source; otherwise hands this
 * screen's playlist to the service.
 */
final class Audio83079PlaybackServiceConnection
    implements ServiceConnection
{

    Audio83079PlaybackServiceConnection(Audio83079 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // Throws unless the binder is a ServiceBinder holding an AudioService.
        audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        audio.serviceConnected = true;
        audio.refreshControls();
        audio.updatePlayPauseVisibility(audio.audioService.isPlaying());
        // The blink timer starts only when the service reports Paused.
        if(audio.audioService.getState() == PlaybackState.Paused)
            audio.progressDisplay.start();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this screen's playlist. A
            // non-empty one from a different source is left alone.
            if(playlist != null && playlist.size() != 0)
            {
                // For the same source, the service's instance replaces the local one, so both
                // share one object and the adapter is pointed at it.
                if(audio.playlist.isSamePlaylist(playlist))
                {
                    audio.playlist = playlist;
                    audio.audioService.reset();
                    audio.audioService.setAutoPlay(false);
                    audio.refreshViews();
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            }
            audio.refreshViews();
            // The list adapter is updated only when pendingPlaylistSync is set, after the
            // service holds a playlist.
            if(audio.pendingPlaylistSync)
            {
                audio.updateListAdapter(audio.getListView());
            }
        }
        audio.updateShuffleIcon(audio.getShuffleMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audio.serviceConnected = false;
    }

    final Audio83079 audio;
}
