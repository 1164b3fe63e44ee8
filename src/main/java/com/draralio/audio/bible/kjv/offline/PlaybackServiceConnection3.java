package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the two playlists once bound.
 */
final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio83059 activity;


    PlaybackServiceConnection3(Audio83059 paramAudio83059) {
        this.activity = paramAudio83059;
    }


    public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {

        // The binder must be a ServiceBinder wrapping an AudioService, or the cast throws.
        this.activity.audioService = ((AudioService) ((ServiceBinder) paramIBinder).getService());

        this.activity.audioServiceBound = true;


        this.activity.updateControls();

        Audio83059 host = this.activity;
        Audio83059.access$3900();
        if (this.activity.audioService.getState() == PlayerState.Paused) Audio83059.access$6400(this.activity);


        if ((this.activity.playlist != null) && (this.activity.audioService != null)) {
            Playlist localPlaylist = this.activity.audioService.getPlaylist();

            // A non-empty service playlist wins. The activity adopts it when it differs and points
            // the adapter at it.
            if ((localPlaylist != null) && (localPlaylist.size() != 0)) {
                if (this.activity.playlist.differsFrom(localPlaylist)) {
                    this.activity.playlist = localPlaylist;
                    this.activity.audioService.preparePlaylist();
                    AudioService localAudioService1 = this.activity.audioService;
                    Audio83059 host1 = this.activity;
                    localAudioService1.setCurrentTrack(Audio83059.access$4600());
                    Audio83059 host2 = this.activity;
                    Audio83059.access$4600();
                    PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (localPlaylistAdapter != null) {
                        localPlaylistAdapter.setPlaylist(localPlaylist);
                    }
                }
            } else {
                // An empty or missing service playlist is replaced by the activity's own.
                this.activity.audioService.setPlaylist(this.activity.playlist);


                this.activity.audioService.preparePlaylist();
                AudioService localAudioService = this.activity.audioService;
                Audio83059 host1 = this.activity;
                localAudioService.setCurrentTrack(Audio83059.access$4600());
            }
            Audio83059 host3 = this.activity;
            Audio83059.access$4600();
            // Playback starts on bind only when playOnBind is set.
            if (this.activity.playOnBind) {
                Audio83059.access$7200(this.activity);
                Audio83059.access$7300(this.activity);
            }
        }


        // Runs even when the activity has no playlist.
        Audio83059.access$6700(this.activity);
    }


    public void onServiceDisconnected(ComponentName paramComponentName) {
        // Only the flag is cleared. audioService keeps its last reference.
        this.activity.audioServiceBound = false;
    }
}
