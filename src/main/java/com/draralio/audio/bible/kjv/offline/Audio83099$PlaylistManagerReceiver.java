/*
 * Reacts to playlist-manager broadcasts. A loaded or expanded playlist replaces the activity's
 * playlist, keeps the current repeat and shuffle modes, rebinds the list and indicators, and is
 * handed to the audio service only if the service was on the old playlist or on none. A failed
 * load starts an expansion. Expansion results and ERROR_EXPANDING errors hide the progress
 * indicator.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83099$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio83099 activity;
	
	public Audio83099$PlaylistManagerReceiver(Audio83099 parentActivity)
	{
		activity = parentActivity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	Playlist newPlaylist;
        String action = intent.getAction();
        PlaylistStatus status;
        String statusText;
        boolean sameAsAudioServicePlaylist;
        
        if ("com.draralio.audio.bible.kjv.offline.Audio83099.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before the swap, so it compares the service against the old playlist; a
            // service without a playlist also counts as a match.
            sameAsAudioServicePlaylist = (activity.audioService != null && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // Read before the new playlist replaces the old one, then applied to it.
            RepeatMode currentRepeatMode = activity.getRepeatMode();
            PlayOrder currentPlayOrder = activity.getShuffleMode();
            
        	newPlaylist = Audio83099_PlaylistManager.getCurrentPlaylist();
        	if (newPlaylist != null)
        	{
        		activity.playlist = newPlaylist;
        		activity.playlist.setRepeatMode(currentRepeatMode);
        		activity.playlist.setPlayOrder(currentPlayOrder);
            	activity.trySetNewPlaylist(newPlaylist);
        		activity.bindListAdapter(activity.getListView());
            	activity.updateShuffleIndicator(activity.getShuffleMode());
            	activity.updateRepeatIndicator(activity.getRepeatMode());
            	// Only the loaded path saves; the expanded path below does not.
            	activity.savePlaylist();
            	if (sameAsAudioServicePlaylist)
            	{
            		// Resetting the service makes it drop its state for the replaced playlist; a
            		// service on another playlist is left alone.
            		activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.reset();
            	}
                activity.updateSeekBar();
                // Restores the paused-state blink, which the rebinding would not start.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                {
                    if (activity.fadeHelper != null)
                    {
                        activity.fadeHelper.start();
                    }
                }
        	}
        }
        else if ("com.draralio.audio.bible.kjv.offline.Audio83099.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
        	// The playlist didn't load.  Try expanding it.
        	activity.expandPlaylist();
        }
        else if ("com.draralio.audio.bible.kjv.offline.Audio83099.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
        	// The playlist needed expanding or refreshing, and 
        	// now it has been refreshed.
            sameAsAudioServicePlaylist = (activity.audioService != null && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode currentRepeatMode = activity.getRepeatMode();
            PlayOrder currentPlayOrder = activity.getShuffleMode();
        	newPlaylist = Audio83099_PlaylistManager.getCurrentPlaylist();
        	if (newPlaylist != null)
        	{
        		activity.playlist = newPlaylist;
        		activity.playlist.setRepeatMode(currentRepeatMode);
        		activity.playlist.setPlayOrder(currentPlayOrder);
            	activity.trySetNewPlaylist(newPlaylist);
        		activity.bindListAdapter(activity.getListView());
            	activity.updateShuffleIndicator(activity.getShuffleMode());
            	activity.updateRepeatIndicator(activity.getRepeatMode());
            	if (sameAsAudioServicePlaylist)
            	{
            		activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.reset();
            	}
        	}
            // Runs even when no playlist came back, so the indicator never stays up.
            activity.hideProgressAction();
        }
        else if ("com.draralio.audio.bible.kjv.offline.Audio83099.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.draralio.audio.bible.kjv.offline.Audio83099.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // A missing status is ignored; an unknown name makes valueOf throw.
            statusText = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
            if (statusText != null)
            {
                status = PlaylistStatus.valueOf(statusText);
                switch (status)
                {
                // Only expansion errors hide the progress indicator; other statuses change
                // nothing.
                case ERROR_EXPANDING:
                	activity.hideProgressAction();
                	break;
                default:
                	break;
                }
            }
        }
    }
}
