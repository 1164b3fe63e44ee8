/*
 * Stores the playback service in the activity once it binds. It then syncs the seek bar,
 * play/pause buttons and indicators with the service, and reconciles the service's playlist with
 * the activity's own.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83094PlaybackServiceConnection implements ServiceConnection {
    final Audio83094 audioActivity;

    Audio83094PlaybackServiceConnection(Audio83094 audioActivity) {
        this.audioActivity = audioActivity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        audioActivity.audioService = (AudioService)((ServiceBinder)service).getService();
        audioActivity.serviceBound = true;
        audioActivity.updateSeekBar();
        audioActivity.updatePlayPauseButtons(audioActivity.audioService.isPlaying());
        // The progress updater is started only when the service reports the Paused state.
        if(audioActivity.audioService.getState() == PlaybackState.Paused)
            audioActivity.progressUpdater.start();
        if(audioActivity.playlist != null && audioActivity.audioService != null)
        {
            Playlist playlist = audioActivity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's, reset, and left
            // not auto-playing.
            if(playlist == null || playlist.size() == 0)
            {
                audioActivity.audioService.setPlaylist(audioActivity.playlist);
                audioActivity.audioService.reset();
                audioActivity.audioService.setAutoPlay(false);
            } else
            if(audioActivity.playlist.isSamePlaylist(playlist))
            {
                // When both describe the same playlist, the activity and its list adapter adopt
                // the service's instance instead of keeping their own.
                audioActivity.playlist = playlist;
                audioActivity.audioService.reset();
                audioActivity.audioService.setAutoPlay(false);
                audioActivity.refreshViews();
                PlaylistAdapter adapter = (PlaylistAdapter)audioActivity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // A different, non-empty service playlist is left in place, and only the views are
            // refreshed.
            audioActivity.refreshViews();
            if(audioActivity.needsInitialSelection)
            {
                audioActivity.refreshListAdapter(audioActivity.getListView());
            }
        }
        audioActivity.updateIndicators();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only serviceBound is cleared; audioService keeps its last reference.
        audioActivity.serviceBound = false;
    }
}
