package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Ties the activity to AudioService once the binder arrives and brings the activity's playlist and
 * the service's playlist into line.
 */
final class AudioServiceConnection7 implements ServiceConnection {
    final Audio83057 activity;

    AudioServiceConnection7(Audio83057 audio83057) {
        activity = audio83057;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // This cast works only for a binder handed out in the same process. Any other IBinder
        // throws ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        Audio83057.access$3900();
        if (activity.audioService.getPlaybackState() == PlaybackState.Paused)
            Audio83057.access$6400(activity);
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // When the service has no playlist or an empty one, it takes the activity's playlist
            // and the current options.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setOptions(Audio83057.access$4600());
            } else if (activity.playlist.matches(playlist)) {
                activity.playlist = playlist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setOptions(Audio83057.access$4600());
                Audio83057.access$4600();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio83057.access$4600();
            if (activity.playlistSyncPending) {
                Audio83057.access$7200(activity);
                Audio83057.access$7300(activity);
            }
        }
        Audio83057.access$6700(activity);
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
