/*
 * Reacts to the playlist manager's broadcasts for one Audio83098 screen. The screen creates it in
 * onStart and unregisters it in onStop. A loaded or expanded result is read back with
 * Audio83098_PlaylistManager.getCurrentPlaylist and given the repeat and shuffle modes stored in
 * preferences. It is then handed to the bound AudioService through attachPlaylist and bound to the
 * list. A failed load starts an expansion, and the PLAYLIST_EXPANDED broadcast, or an ERROR
 * carrying ERROR_EXPANDING, later stops the refresh spinner.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83098$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The screen whose package-private fields and methods every branch reads and changes; set once
     * in the constructor.
     */
    final Audio83098 activity;

    public Audio83098$PlaylistManagerReceiver(Audio83098 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Playlist pl;
        String action = intent.getAction();
        if ("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Computed before the playlist field is replaced. It is true when a service is bound
            // and either holds no playlist or holds one that isSamePlaylist with the screen's
            // previous playlist. Only then is the new playlist pushed into the service and the
            // service reset below.
            boolean wasPlaying = activity.audioService != null &&
                (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Both modes are read from preferences before the swap, so the incoming playlist takes
            // the user's stored choices instead of the ones it carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getShuffleMode();
            pl = Audio83098_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the screen, the service and the seek bar unchanged.
            if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.attachPlaylist(activity.playlist);
                activity.bindPlaylistAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // The freshly loaded playlist is written back through the manager's SAVE action.
                activity.savePlaylist();

                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }

                activity.updateSeekBar();

                // progressTimer is restarted only when the service is paused on this screen's
                // playlist.
                if (activity.audioService != null) {
                    if ((activity.isPlayingPlaylist()) &&
                            (activity.audioService.getState() ==
                                    PlaybackState.Paused)) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                    }
                }
            }
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No usable saved playlist, so one is built from the resource arrays; expandPlaylist
            // also shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same steps as the loaded branch, except that nothing is saved here, because the
            // EXPAND request already asks the manager to save, and the seek bar is not refreshed.
            boolean wasPlaying = activity.audioService != null && (
                activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getShuffleMode();
            pl = Audio83098_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.attachPlaylist(activity.playlist);
                activity.bindPlaylistAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
            // Runs even when no playlist came back, so the spinner started by expandPlaylist stops
            // in either case.
            activity.hideRefreshProgress();
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String status = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
            if (status != null) {
                // The extra must hold the exact name of a PlaylistStatus constant, because valueOf
                // throws IllegalArgumentException for any other string.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    // Only an expansion failure needs screen work, stopping the spinner; other
                    // statuses are ignored.
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
