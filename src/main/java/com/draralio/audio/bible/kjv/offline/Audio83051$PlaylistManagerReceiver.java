/*
 * Applies the playlist manager service's results to its Audio83051 screen. For a loaded or
 * expanded playlist it takes the list from Audio83051_PlaylistManager.getCurrentPlaylist,
 * overrides its repeat mode and play order with the stored preferences, syncs it into the audio
 * service and rebuilds the list and mode icons. When the service was already on this screen's
 * list, it is also set on the new one and reset. A load that found nothing starts an expansion,
 * and an expansion error hides the refresh spinner.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83051$PlaylistManagerReceiver  extends BroadcastReceiver
{
    
    /**
     * The screen that receives the playlist; fixed at construction.
     */
    final Audio83051 activity;
    
    public Audio83051$PlaylistManagerReceiver (final Audio83051 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.draralio.audio.bible.kjv.offline.Audio83051.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the list the screen showed until now. It is false without a service or when the
            // service holds a different playlist; a service holding no playlist counts as a match.
            boolean matchesCurrentPlaylist = true;
            if ((activity.audioService == null) ||
                    ((activity.audioService.getPlaylist() != null) &&
                    !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
            {
                matchesCurrentPlaylist = false;
            }
            // The stored preference modes win over whatever the loaded list carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist loadedPlaylist = Audio83051_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // syncServicePlaylist tries to keep the service's current track selected in the
                // new list before the list view and icons are refreshed.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());

                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                // A loaded playlist is written back through the manager, which also stores it as
                // the manager's current playlist.
                activity.savePlaylist();
                if (matchesCurrentPlaylist)
                {
                    // audioService is non-null here, because matchesCurrentPlaylist is false
                    // without a service.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
                activity.updatePlaybackUi();
                // Restarts the blink timer for a service paused on this list, as the Paused state
                // broadcast does.
                if ((activity.audioService != null) &&
                        activity.isPlayingPlaylist() &&
                        (activity.audioService.getState() == PlaybackState.Paused))
                {
                    if (activity.progressHelper != null)
                    {
                        activity.progressHelper.start();
                    }
                }
            } // end if loadedPlaylist != null
        } // end if action == PLAYLIST_LOADED
        else if ("com.draralio.audio.bible.kjv.offline.Audio83051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Nothing could be loaded, so the list is built by expansion, whose result arrives as
            // PLAYLIST_EXPANDED or as an ERROR broadcast.
            activity.expandPlaylist(); 
        } // end if action == PLAYLIST_NOT_LOADED
        else if ("com.draralio.audio.bible.kjv.offline.Audio83051.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same handling as PLAYLIST_LOADED but without saving here, since expandPlaylist asks
            // the manager to save after expanding; the spinner is hidden even when no playlist
            // came back.
            boolean matchesCurrentPlaylist = true;
            if ((activity.audioService == null) ||
                    ((activity.audioService.getPlaylist() != null) &&
                    !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
            {
                matchesCurrentPlaylist = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist loadedPlaylist = Audio83051_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());

                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                if (matchesCurrentPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.reset();
                }
            } // end if (loadedPlaylist != null)
            activity.hideRefreshProgress();
        } // end action == PLAYLIST_EXPANDED
        else if ("com.draralio.audio.bible.kjv.offline.Audio83051.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do once the playlist is saved.
        }
        else if ("com.draralio.audio.bible.kjv.offline.Audio83051.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // STATUS must name a PlaylistStatus constant for valueOf; of the statuses, only
            // ERROR_EXPANDING changes the screen.
            String statusString = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
            if (statusString != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
    } // end onReceive()
} // end class PlaylistManagerReceiver
