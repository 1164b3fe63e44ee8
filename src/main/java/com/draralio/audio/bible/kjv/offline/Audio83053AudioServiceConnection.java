/*
 * Links an Audio83053 screen to the playback service. It stores the AudioService from the binder,
 * refreshes the controls, then settles whose playlist is used. A service with none or an empty one
 * is given the activity's playlist. One holding the same playlist passes its copy to the activity
 * and the adapter. A different non-empty service playlist is left untouched. Losing the connection
 * only clears serviceConnected.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83053AudioServiceConnection
    implements ServiceConnection
{

    Audio83053AudioServiceConnection(Audio83053 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.refreshPlaybackUi();
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
        // Of the playback states, only Paused starts progressTimer here.
        if(activity.audioService.getState() == PlaybackState.Paused)
            activity.progressTimer.start();
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                if(activity.playlist.isSamePlaylist(playlist))
                {
                    activity.playlist = playlist;
                    // reset() followed by setAutoPlay(false) runs in both branches that adopt a
                    // playlist.
                    activity.audioService.reset();
                    activity.audioService.setAutoPlay(false);
                    activity.refreshViews();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
            }
            activity.refreshViews();
            // The list adapter is updated only while initialScrollPending is set.
            if(activity.initialScrollPending)
            {
                activity.updateListAdapter(activity.getListView());
            }
        }
        // Shuffle and repeat icons are refreshed on every connect, whichever branch ran.
        activity.updateShuffleIcon(activity.getPlayOrder());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.serviceConnected = false;
    }

    final Audio83053 activity;
}
