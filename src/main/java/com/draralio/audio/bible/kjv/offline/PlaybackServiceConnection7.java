package com.draralio.audio.bible.kjv.offline;

import android.content.ComponentName;
import android.os.IBinder;

final class PlaybackServiceConnection7 implements android.content.ServiceConnection { PlaybackServiceConnection7(Audio83090 i) { activity = i; } final Audio83090 activity;
    /**
     * Handle service connection
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or the casts throw.
        final AudioService service = (AudioService)((ServiceBinder)binder).getService();
        activity.audioService = service;
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio83090.refreshPlaybackUi();

        if (activity.audioService.getPlayerState() == PlayerState.Paused) {
           Audio83090.showPausedState(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();

            // An empty service playlist takes over this activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.sync();
                final AudioService current = activity.audioService;
                current.setPlaylistId(Audio83090.getPendingPlaylistId());
            } else if (activity.playlist.isSameAs(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.sync();
                final AudioService current = activity.audioService;
                current.setPlaylistId(Audio83090.getPendingPlaylistId());
                Audio83090.getPendingPlaylistId();
                final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio83090.getPendingPlaylistId();

            // Saved settings are applied before the saved position is restored.
            if (activity.needsInitialSync) {
                Audio83090.applySavedSettings(activity);
                Audio83090.restoreSavedPosition(activity);
            }
        }
        Audio83090.onBindingComplete(activity);

}
/**
     * Handle service disconnection
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared here.
        activity.serviceBound = false;
}
}
