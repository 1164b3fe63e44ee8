/*
 * Applies Audio83065_PlaylistManager broadcasts to the Audio83065 screen. A loaded or expanded
 * playlist is taken from the manager's static current-playlist slot, given the stored repeat and
 * shuffle modes, merged with the service's state and shown. A failed load starts an expansion, and
 * an expansion error hides the refresh spinner. The activity registers this receiver in onStart
 * and unregisters it in onStop.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83065$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio83065 activity;

    public Audio83065$PlaylistManagerReceiver(Audio83065 audio_List)
    {
        activity = audio_List;
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Each action is compared with equals on the constant, so a null action matches no branch
        // and is ignored.
        if ("com.draralio.audio.bible.kjv.offline.Audio83065.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Update the service only when it has no playlist yet or is playing this one.
            boolean updateService = (activity.audioService != null) && 
            (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // updateService above compares the service's playlist with the playlist the activity
            // held before this broadcast, because activity.playlist is replaced only afterwards.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist playlist = Audio83065_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                // The stored preference modes override whatever modes the loaded playlist carried.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                // restore playlist state if the player is still running
                activity.mergePlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                activity.updateIndicators();

                // The playlist is written back to the file, now carrying the stored modes.
                activity.savePlaylist();
                
                // When updateService is true, the service ends up holding this exact object and is
                // reset, after whatever mergePlaylist did.
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }

            	activity.refreshBindings();
                if (activity.audioService != null)
                {
                    // A paused service playing this playlist gets the progress timer started, just
                    // as a Paused state broadcast would.
                    if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                    {
                        activity.startProgressTimer();
                    }
                }
            }
        }
        else if ("com.draralio.audio.bible.kjv.offline.Audio83065.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // we were unable to load the saved playlist, so start the expander
            activity.expandPlaylist();            
        }
        else if ("com.draralio.audio.bible.kjv.offline.Audio83065.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Update the service only when it has no playlist yet or is playing this one.
            boolean updateService = (activity.audioService != null) && 
            (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            
            // Same steps as PLAYLIST_LOADED, but without saving the playlist and without
            // refreshing the controls.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist playlist = Audio83065_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                // restore playlist state if the player is still running
                activity.mergePlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                activity.updateIndicators();
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            }
            // The spinner is hidden even when the manager has no current playlist.
            activity.hideRefreshProgress();
        }
        else if ("com.draralio.audio.bible.kjv.offline.Audio83065.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.draralio.audio.bible.kjv.offline.Audio83065.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusText = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
            if (statusText != null)
            {
                // valueOf throws IllegalArgumentException for an unknown status name; only
                // ERROR_EXPANDING has an effect here.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);

                switch (status)
                {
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
