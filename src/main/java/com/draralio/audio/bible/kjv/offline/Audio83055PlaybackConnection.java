package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound playback service on the activity and brings the activity's playlist and the
 * service's into line.
 */
final class Audio83055PlaybackConnection implements ServiceConnection
{
    final Audio83055 activity;

    Audio83055PlaybackConnection(Audio83055 activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
        // A paused service brings back the paused display as soon as the connection is made.
        if (activity.audioService.getState() == PlaybackState.Paused)
            activity.startProgressTicker();
        if (activity.playlist != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A service with no playlist or an empty one takes this activity's playlist; one that
            // holds this same playlist hands its list to the activity and the adapter.
            if (playlist == null || playlist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
            } else
            if (activity.playlist.isSamePlaylist(playlist))
            {
                activity.playlist = playlist;
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
                activity.refreshViews();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            activity.refreshViews();
            if (activity.startingUpLoadPlaylist)
            {
                activity.updateListAdapter(activity.getListView());
            }
        }
        activity.updateModeIcons();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceConnected = false;
    }
}
