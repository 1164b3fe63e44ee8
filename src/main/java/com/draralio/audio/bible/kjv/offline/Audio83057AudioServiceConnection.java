/*
 * Links the bound audio service into the Audio83057 activity, then lines up the screen and the two
 * playlists. The binder is cast to ServiceBinder to get the AudioService, so only a binder of that
 * type works here. The seek bar, buttons and marquee are refreshed first. After that, a service
 * with no tracks receives the activity's playlist. A service already holding the same playlist
 * becomes the source instead, and a service holding a different playlist is left alone.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83057AudioServiceConnection implements ServiceConnection {
    final Audio83057 activity;

    Audio83057AudioServiceConnection(Audio83057 audio83057) {
        activity = audio83057;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
        if (activity.audioService.getState() == PlaybackState.Paused)
            activity.marqueeHelper.start();
        // The second null check on audioService repeats the one the cast above already made
        // certain, since getService supplied it.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty service is given the activity's playlist and reset, with autoplay off, so
            // attaching to it does not start playback.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
            } else if (activity.playlist.isSamePlaylist(playlist)) {
                // For the same playlist the activity adopts the service's instance, so the list
                // shows the service's current track and state, and the adapter is moved over to it
                // too.
                activity.playlist = playlist;
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
                activity.refreshViews();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            activity.refreshViews();
            // A pending sync makes updateListView run now that a service exists to compare
            // playlists with.
            if (activity.playlistSyncPending) {
                activity.updateListView(activity.getListView());
            }
        }
        activity.updateIndicators();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference until something else
        // replaces it.
        activity.serviceConnected = false;
    }
}
