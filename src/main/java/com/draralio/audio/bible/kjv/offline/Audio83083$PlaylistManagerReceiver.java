/*
 * Reacts to Audio83083_PlaylistManager broadcasts for an Audio83083 screen. After a load or an
 * expansion, the manager's static current playlist replaces the screen's list, takes the stored
 * repeat and shuffle modes, is synchronised into the service and shown. A failed load starts an
 * expansion, and an expansion result or expansion error hides the refresh spinner.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83083$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio83083 activity;
	
	public Audio83083$PlaylistManagerReceiver(Audio83083 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A false value also keeps the setPlaylist call below from running when no service is
		// connected.
		boolean syncService = true;
		String action = intent.getAction();
		if ("com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			Audio83083 a = this.activity;
			// The service only takes the loaded playlist if it has none or the same one.
			if (a.audioService == null || a.audioService.getPlaylist() != null
					&& !a.audioService.getPlaylist().isSamePlaylist(a.playlist)) {
				syncService = false;
			}
			// Read before the swap so the modes stored in preferences replace those on the shared
			// playlist.
			RepeatMode startRepeatMode = a.getRepeatMode();
			PlayOrder startPlayOrder = a.getShuffleMode();
			Playlist sharedPlaylist = Audio83083_PlaylistManager.getCurrentPlaylist();
			if (sharedPlaylist != null) {
				a.playlist = sharedPlaylist;
				a.playlist.setRepeatMode(startRepeatMode);
				a.playlist.setPlayOrder(startPlayOrder);
				a.syncServicePlaylist(a.playlist);
				a.refreshListAdapter(a.getListView());
				a.updateModeIcons();
				// Only a load saves here; an expansion is requested with SAVE_AFTER_EXPANDING set.
				a.savePlaylist();
				if (syncService) {
					a.audioService.setPlaylist(a.playlist);
					a.audioService.reset();
				}
				a.updateControls();
				// A paused service gets the blinking time back after the controls are redrawn.
				if (a.audioService != null && a.isPlayingPlaylist()
					&& a.audioService.getState() == PlaybackState.Paused) {
					a.startTimeBlink();
				}
			}
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			this.activity.expandPlaylist();
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			Audio83083 a = this.activity;
			if (a.audioService == null || a.audioService.getPlaylist() != null
					&& !a.audioService.getPlaylist().isSamePlaylist(a.playlist)) {
				syncService = false;
			}
			RepeatMode startRepeatMode = a.getRepeatMode();
			PlayOrder startPlayOrder = a.getShuffleMode();
			Playlist sharedPlaylist = Audio83083_PlaylistManager.getCurrentPlaylist();
			if (sharedPlaylist != null) {
				a.playlist = sharedPlaylist;
				a.playlist.setRepeatMode(startRepeatMode);
				a.playlist.setPlayOrder(startPlayOrder);
				a.syncServicePlaylist(a.playlist);
				a.refreshListAdapter(a.getListView());
				a.updateModeIcons();
				if (syncService) {
					a.audioService.setPlaylist(a.playlist);
					a.audioService.reset();
				}
			}
			// Hidden even when no shared playlist is available, so the spinner does not stay up
			// after an empty expansion.
			a.hideRefreshProgress();
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS"); 
			if (message != null) {
				// valueOf throws on an unrecognised status name; of the statuses only
				// ERROR_EXPANDING ends the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(message);
				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
