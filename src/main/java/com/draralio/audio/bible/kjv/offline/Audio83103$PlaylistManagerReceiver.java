/*
 * Handles the playlist manager service's broadcasts for this activity. A loaded or expanded
 * playlist replaces the activity's list and keeps the repeat and shuffle modes stored in
 * preferences. It is handed to the playback service only when that service was already playing the
 * old list. A "not loaded" result starts an expansion, and the EXPANDED or ERROR broadcast that
 * follows hides the refresh progress indicator. The new list is read from the manager's static
 * current playlist, not from the intent.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83103$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio83103 activity;

    public Audio83103$PlaylistManagerReceiver(
	    Audio83103 activity) {
	this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	if ("com.draralio.audio.bible.kjv.offline.Audio83103.PlaylistManager.broadcast.PLAYLIST_LOADED"
		.equals(action)) {
	    // match must be computed before activity.playlist is replaced, because it compares the
	    // service's list with the old one. If the service is bound but has no playlist, match
	    // stays true.
	    boolean match = (activity.audioService != null);
	    if ((activity.audioService != null)
		    && (activity.audioService.getPlaylist() != null)) {
		match = activity.audioService.getPlaylist()
			.isSamePlaylist(activity.playlist);
	    }
	    // The modes come from preferences rather than from the loaded list, so the user's current
	    // choice wins over whatever was stored with the list.
	    RepeatMode repeat = activity.currentRepeatMode();
	    PlayOrder order = activity
		    .currentShuffleMode();
	    Playlist currentPlaylist = Audio83103_PlaylistManager
		    .getCurrentPlaylist();
	    if (currentPlaylist != null) {
		activity.playlist = currentPlaylist;
		activity.playlist.setRepeatMode(repeat);
		activity.playlist.setPlayOrder(order);
		activity.applyPlaylist(activity.playlist);
		activity.updateListView(activity.getListView());
		activity.updateShuffleIndicator(activity
			.currentShuffleMode());
		activity.updateRepeatIndicator(activity
			.currentRepeatMode());
		// Only the LOADED path saves here; the expansion request already asks the manager to save
		// after expanding.
		activity.savePlaylist();
		if (match) {
		    activity.audioService
			    .setPlaylist(activity.playlist);
		    activity.audioService.reset();
		}
		// If the service is paused on this list, the progress timer is restarted, as the
		// STATE_CHANGED Paused case would do.
		activity.updateSeekBar();
		if ((activity.audioService != null)
			&& activity.isPlayingPlaylist()
			&& (activity.audioService.getState() == PlaybackState.Paused)) {
		    if (activity.progressUpdater != null) {
			activity.progressUpdater.start();
		    }
		}
	    }
	} else if ("com.draralio.audio.bible.kjv.offline.Audio83103.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
		.equals(action)) {
	    activity.expandPlaylist();
	} else if ("com.draralio.audio.bible.kjv.offline.Audio83103.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
		.equals(action)) {
	    // This is the same sequence as PLAYLIST_LOADED without the save and the paused-timer
	    // restart.
	    boolean match = (activity.audioService != null);
	    if ((activity.audioService != null)
		    && (activity.audioService.getPlaylist() != null)) {
		match = activity.audioService.getPlaylist()
			.isSamePlaylist(activity.playlist);
	    }
	    RepeatMode repeat = activity.currentRepeatMode();
	    PlayOrder order = activity
		    .currentShuffleMode();
	    Playlist currentPlaylist = Audio83103_PlaylistManager
		    .getCurrentPlaylist();
	    if (currentPlaylist != null) {
		activity.playlist = currentPlaylist;
		activity.playlist.setRepeatMode(repeat);
		activity.playlist.setPlayOrder(order);
		activity.applyPlaylist(activity.playlist);
		activity.updateListView(activity.getListView());
		activity.updateShuffleIndicator(activity
			.currentShuffleMode());
		activity.updateRepeatIndicator(activity
			.currentRepeatMode());
		if (match) {
		    activity.audioService
			    .setPlaylist(activity.playlist);
		    activity.audioService.reset();
		}
	    }
	    // The spinner is hidden even when the manager has no current playlist, so the refresh
	    // action never stays busy.
	    activity.hideProgressAction();
	} else if ("com.draralio.audio.bible.kjv.offline.Audio83103.PlaylistManager.broadcast.ERROR"
		.equals(action)) {
	    String status = intent
		    .getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
	    if (status != null) {
		// An unknown status name makes valueOf throw. Only ERROR_EXPANDING has an effect: it
		// clears the spinner that expandPlaylist showed.
		PlaylistStatus s = PlaylistStatus
			.valueOf(status);
		switch (s) {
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
