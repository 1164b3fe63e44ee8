/*
 * Applies the playlist manager's broadcasts to the Audio83069 screen. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the playlist from Audio83069_PlaylistManager's current-playlist slot,
 * gives it the activity's stored repeat mode and play order, and syncs it into the audio service.
 * It then shows the playlist in the list and updates both indicators. PLAYLIST_NOT_LOADED starts
 * an expansion instead. Only the loaded path saves the playlist and refreshes the playback
 * controls, and the expanded path and an ERROR_EXPANDING error both hide the refresh spinner.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83069$PlaylistManagerReceiver
        extends BroadcastReceiver {

    /**
     * Activity whose playlist, service and views are updated; set by the constructor.
     */
    final Audio83069 activity;

    public Audio83069$PlaylistManagerReceiver(Audio83069 activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context,
                          Intent intent) {
        String action = intent.getAction();

        if ("com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            final AudioService audioService = activity.audioService;
            // reloadList starts true whenever a service is bound. If the service has a playlist,
            // reloadList stays true only when that playlist matches the activity's old one. The
            // value is decided before activity.playlist is replaced.
            boolean reloadList = audioService != null;

            if (audioService != null) {
                Playlist activePlaylist = audioService.getPlaylist();

                if (activePlaylist != null) {
                    reloadList = activePlaylist.isSamePlaylist(activity.playlist);
                }
            }

            // Modes are read before the swap; getRepeatMode and getPlaylistMode come from
            // preferences and fall back to activity.playlist only without a preferences object.
            // The incoming playlist then takes the user's settings, not the ones it was loaded
            // with.
            RepeatMode originalRepeatMode = activity.getRepeatMode();
            PlayOrder originalPlaylistMode = activity.getPlaylistMode();
            // A null slot means nothing happens for this broadcast: the list and service stay as
            // they were.
            Playlist addedPlaylist = Audio83069_PlaylistManager.getCurrentPlaylist();

            if (addedPlaylist != null) {
                activity.playlist = addedPlaylist;
                activity.playlist.setRepeatMode(originalRepeatMode);
                activity.playlist.setPlayOrder(originalPlaylistMode);

                // syncServicePlaylist may carry the service's current track index and playback
                // state into the new playlist, then loads it into the service and resets the
                // service.
                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the loaded branch saves here. The expand request sent by expandPlaylist
                // already carries SAVE_AFTER_EXPANDING.
                activity.savePlaylist();

                // reloadList is true only with a bound service, so audioService is non-null inside
                // this block.
                if (reloadList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }

                activity.updatePlaybackUi();

                // A service paused on this playlist gets progressTimer running again, as the
                // Paused state does in the service receiver.
                if (activity.isPlayingPlaylist()) {
                    AudioService service = activity.audioService;

                    if (service != null) {
                        if (service.getState() == PlaybackState.Paused) {
                            if (activity.progressTimer != null) {
                                activity.progressTimer.start();
                            }
                        }
                    }
                }
            }
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist came back, so the playlist is built from the track resource arrays
            // through the expand request.
            activity.expandPlaylist();
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final AudioService audioService = activity.audioService;
            boolean reloadList = audioService != null;

            if (audioService != null) {
                Playlist activePlaylist = audioService.getPlaylist();

                if (activePlaylist != null) {
                    reloadList = activePlaylist.isSamePlaylist(activity.playlist);
                }
            }

            RepeatMode originalRepeatMode = activity.getRepeatMode();
            PlayOrder originalPlaylistMode = activity.getPlaylistMode();
            // The expand request stored an initial playlist in this slot before the service
            // started.
            Playlist newPlaylist = Audio83069_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(originalRepeatMode);
                activity.playlist.setPlayOrder(originalPlaylistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (reloadList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }

            // Runs even when the slot is null, so the spinner that expandPlaylist showed is always
            // hidden once expansion ends.
            activity.hideProgress();
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Do nothing
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // STATUS must be an exact PlaylistStatus name. Only ERROR_EXPANDING is acted on;
                // any other status changes nothing.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);

                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                }
            }
        }
    }
}
