/*
 * Finishes binding the activity to the playback service and reconciles their playlists. On connect
 * it stores the service, refreshes the seek bar and play/pause buttons, then either gives the
 * activity's playlist to a service holding none, or adopts the service's copy when both name the
 * same playlist. Shuffle and repeat indicators are refreshed last from the stored modes.
 * Disconnect only clears serviceBound.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.os.IBinder;

final class Audio83090PlaybackServiceConnection implements android.content.ServiceConnection { Audio83090PlaybackServiceConnection(Audio83090 activity) { this.activity = activity; } final Audio83090 activity;
    /**
     * Handle service connection
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be the app's ServiceBinder; any other binder type makes this cast throw
        // ClassCastException.
        final AudioService service = (AudioService)((ServiceBinder)binder).getService();
        activity.audioService = service;
        activity.serviceBound = true;
        activity.updateSeekBar();
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());

        // Only a service already paused starts fadeHelper here; other states leave it alone.
        if (activity.audioService.getState() == PlaybackState.Paused) {
           activity.fadeHelper.start();
        }

        if (activity.playlist != null && activity.audioService != null) {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();

            // A service with no tracks takes the activity's playlist with autoplay switched off.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
            } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                // The service's instance replaces the activity's own, so activity, service and
                // adapter all hold one Playlist object afterwards.
                activity.playlist = servicePlaylist;
                activity.audioService.reset();
                activity.audioService.setAutoPlay(false);
                final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
                activity.refreshViews();
            }
            activity.refreshViews();

            // The list is bound again only while an initial sync is pending.
            if (activity.needsInitialSync) {
                activity.bindListAdapter(activity.getListView());
            }
        }
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());

}
/**
     * Handle service disconnection
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService still refers to the old service object.
        activity.serviceBound = false;
}
}
