/*
 * Applies the playlist manager service's replies to the activity. A loaded or expanded playlist
 * replaces the activity's playlist and takes the shuffle and repeat modes from preferences. It is
 * then handed to the playback service with its place kept, and shown. A loaded playlist is also
 * saved back and the seek bar refreshed. A missing saved playlist starts a new expansion, and a
 * finished or failed expansion hides the refresh spinner.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for playlist manager notifications
public class Audio83110$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio83110 owner;
    
    public Audio83110$PlaylistManagerReceiver(Audio83110 owner)
    {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // The playlist manager loaded the saved playlist
            boolean isCurrent =
                (owner.audioService != null) &&
                ((owner.audioService.getPlaylist() == null) || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
            
            // isCurrent, computed just above, compares the service with the playlist the activity
            // held before this broadcast, so it must stay ahead of the assignment to
            // owner.playlist. It is true when the service has no playlist or the same one. It is
            // false with no service reference, which keeps the setPlaylist and reset calls below
            // off a null service.
            RepeatMode repeat = owner.getRepeatMode();
            PlayOrder playOrder = owner.getShuffleMode();
            
            // The playlist comes through a static holder in the manager class, not through the
            // intent; null leaves the activity's playlist and UI untouched.
            Playlist playlist = Audio83110_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                // Get and save the current playlist
                owner.playlist = playlist;
                // The modes stored in preferences override those that came with the loaded
                // playlist, so a reload keeps the current choices.
                owner.playlist.setRepeatMode(repeat);
                owner.playlist.setPlayOrder(playOrder);
                // When the service holds the same playlist, its current track index and playback
                // state are copied into the new list before it is shown.
                owner.syncServicePlaylist(owner.playlist);
                
                // Refresh the list contents
                owner.refreshList(owner.getListView());
                owner.updateShuffleIndicator(owner.getShuffleMode());
                owner.updateRepeatIndicator(owner.getRepeatMode());
                
                // Save the playlist
                owner.savePlaylist();
                
                // Make sure the service is pointing to the latest playlist
                if (isCurrent)
                {
                    // The service is given the new object and reset, so it no longer refers to the
                    // list it held before.
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reset();
                }
                
                owner.updateSeekBar();

                if ((owner.audioService != null) && owner.isPlayingThisPlaylist())
                {
                    // A paused service on this playlist gets the progress timer running again, as
                    // the state receiver does on Paused.
                    if (owner.audioService.getState() == PlaybackState.Paused)
                    {
                        if (owner.progressUpdater != null)
                        {
                            owner.progressUpdater.start();
                        }
                    }
                }
            }
        }
        else if ("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved playlist; expand it again
            owner.expandPlaylist();
        }
        else if ("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // The playlist manager finished expanding the playlist
            boolean isCurrent =
                (owner.audioService != null) &&
                ((owner.audioService.getPlaylist() == null) || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
            
            RepeatMode repeat = owner.getRepeatMode();
            PlayOrder playOrder = owner.getShuffleMode();
            
            // The steps are the same as for a loaded playlist, but nothing is saved and the seek
            // bar is not refreshed.
            Playlist playlist = Audio83110_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                // Get and save the current playlist
                owner.playlist = playlist;
                owner.playlist.setRepeatMode(repeat);
                owner.playlist.setPlayOrder(playOrder);
                owner.syncServicePlaylist(owner.playlist);
                
                // Refresh the list contents
                owner.refreshList(owner.getListView());
                owner.updateShuffleIndicator(owner.getShuffleMode());
                owner.updateRepeatIndicator(owner.getRepeatMode());
                
                // Make sure the service is pointing to the latest playlist
                if (isCurrent)
                {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.reset();
                }
            }
            
            // Runs whether or not a playlist arrived, so the spinner stops even when no playlist
            // was available.
            owner.hideRefreshProgress();
        }
        else if ("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // The playlist was saved
        }
        else if ("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // The playlist manager reported an error
            String status = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // The STATUS extra must name a PlaylistStatus constant, since valueOf throws for
                // any other string. Only ERROR_EXPANDING changes anything, by stopping the spinner
                // that expandPlaylist started.
                PlaylistStatus currentStatus = PlaylistStatus.valueOf(
                    status
                );
                switch (currentStatus)
                {
                case ERROR_EXPANDING:
                    owner.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
    
}
