package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection9 implements ServiceConnection {
    final Audio83094 audioActivity;

    PlaybackServiceConnection9(Audio83094 audioActivity) {
        this.audioActivity = audioActivity;
    }

    /**
     * On binding, stores the service and then makes the activity's playlist agree with the one the
     * service already holds.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audioActivity.audioService = (AudioService)((ServiceBinder)service).getService();
        audioActivity.serviceBound = true;
        audioActivity.updateSeekBar();
        Audio83094 audioactivity = audioActivity;
        Audio83094.access$3900();
        // A service that comes back paused gets extra handling from the activity before the
        // playlist is looked at.
        if(audioActivity.audioService.getPlaybackState() == PlaybackState.Paused)
            Audio83094.access$6400(audioActivity);
        if(audioActivity.playlist != null && audioActivity.audioService != null)
        {
            Playlist playlist = audioActivity.audioService.getPlaylist();
            // If the service has no playlist or an empty one, it takes the activity's list,
            // reloads it and gets its settings.
            if(playlist == null || playlist.size() == 0)
            {
                audioActivity.audioService.setPlaylist(audioActivity.playlist);
                audioActivity.audioService.reloadPlaylist();
                AudioService audioservice = audioActivity.audioService;
                Audio83094 audioactivity1 = audioActivity;
                audioservice.applySettings(Audio83094.access$4600());
            } else
            if(audioActivity.playlist.matches(playlist))
            {
                // When the lists match, the activity adopts the service's instance so both refer
                // to one object. A playlist that does not match is left as it is.
                audioActivity.playlist = playlist;
                audioActivity.audioService.reloadPlaylist();
                AudioService audioservice1 = audioActivity.audioService;
                Audio83094 audioactivity2 = audioActivity;
                audioservice1.applySettings(Audio83094.access$4600());
                Audio83094 audioactivity3 = audioActivity;
                Audio83094.access$4600();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audioActivity.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            audioactivity = audioActivity;
            Audio83094.access$4600();
            // The initial selection is made only when the activity has a playlist.
            if(audioActivity.needsInitialSelection)
            {
                Audio83094.access$7200(audioActivity);
                Audio83094.access$7300(audioActivity);
            }
        }
        Audio83094.access$6700(audioActivity);
    }

    /**
     * Only the flag is cleared. audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName name) {
        audioActivity.serviceBound = false;
    }
}
