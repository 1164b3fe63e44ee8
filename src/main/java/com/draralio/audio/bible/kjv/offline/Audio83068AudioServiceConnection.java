/*
 * Binds the Audio83068 activity to the playback service once the connection comes up. It stores
 * the service, marks it bound, and syncs the play controls, time blink and mode icons with the
 * service's state. It then reconciles playlists: a service holding none gets the activity's
 * playlist, and a service holding the same playlist has its instance adopted by the activity.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Anonymous: ServiceConnection for Audio83068
final class Audio83068AudioServiceConnection
        implements ServiceConnection {

    final Audio83068 audio;


    Audio83068AudioServiceConnection(
            final Audio83068 activity) {

        audio = activity;

    }  // Audio83068AudioServiceConnection


    @Override
    public final void onServiceConnected(
            final ComponentName name,
            final IBinder service) {

        // The binder is expected to be a ServiceBinder whose getService returns the AudioService;
        // any other binder fails this cast.
        final ServiceBinder binder =
                (ServiceBinder) service;

        audio.audioService = (AudioService) binder.getService();
        audio.audioServiceBound = true;
        audio.updatePlayerControls();
        audio.updatePlayPauseButtons(audio.audioService.isPlaying());

        // A paused service starts the time display blinking straight away.
        if (audio.audioService.getState() == PlaybackState.Paused) {

            audio.startTimeBlink();

        }  // if

        if ((audio.playlist != null) &&
            (audio.audioService != null)) {

            // Playlist currently held by the audio service
            final Playlist playlist =
                    audio.audioService.getPlaylist();

            // An empty or absent service playlist receives the activity's playlist, rewound by
            // reset and with auto-play off so nothing starts by itself.
            if ((playlist == null) ||
                    (playlist.size() == 0)) {

                // Send playlist to audio service
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);

            }  // if
            else {

                // For the same playlist, the service's instance replaces the activity's, so the
                // activity, the adapter and the service share one object.
                if (audio.playlist.isSamePlaylist(playlist)) {

                    audio.playlist = playlist;
                    audio.audioService.reset();
                    audio.audioService.setAutoPlay(false);
                    audio.refreshViews();

                    final PlaylistAdapter adapter =
                            (PlaylistAdapter) audio.getListAdapter();

                    if (adapter != null) {

                        adapter.setPlaylist(playlist);

                    }  // if

                }  // if

            }  // else

            audio.refreshViews();

            if (audio.resumePending) {

                audio.refreshListAdapter(audio.getListView());

            }  // if

        }  // if

        audio.updateModeIcons();

    }  // onServiceConnected


    @Override
    public final void onServiceDisconnected(
            final ComponentName name) {

        // audio.audioService keeps its reference here; only the flag changes.
        audio.audioServiceBound = false;

    }  // onServiceDisconnected

}  // Audio83068AudioServiceConnection
