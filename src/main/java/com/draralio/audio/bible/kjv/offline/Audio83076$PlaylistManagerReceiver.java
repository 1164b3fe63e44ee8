/*
 * Installs playlists that Audio83076_PlaylistManager reports through broadcasts into the activity
 * this receiver was built with. For a loaded or expanded list it takes the manager's static
 * current playlist and copies the activity's stored repeat and shuffle settings onto it. It then
 * hands the list to the audio service through Audio83076.syncServicePlaylist and rebinds the list
 * view. A list that could not be loaded is rebuilt by asking the activity to expand it, and an
 * expansion error only clears the refresh spinner. The receiver works on the activity's
 * package-private fields directly, and the activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from Audio83076_PlaylistManager and installs the
 * loaded or expanded playlist in the activity and the audio service.
 */
public class Audio83076$PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * The owning activity, whose fields and methods onReceive reads and changes directly.
	 */
	final Audio83076 activity;
	
	public Audio83076$PlaylistManagerReceiver(Audio83076 audio) {
		activity = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		String action = intent.getAction();
		if ("com.draralio.audio.bible.kjv.offline.Audio83076.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service takes the new list only if it has none or plays the same list
			boolean samePlaylist = activity.audioService != null
					               && (activity.audioService.getPlaylist() == null
					                   || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Read from preferences before the list is replaced, so the incoming list takes the
			// user's current modes rather than whatever was stored with it.
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder order = activity.getShuffleMode();
			// Static slot filled by the manager; when it is null nothing changes here, and the
			// list view and icons keep their old state.
			Playlist temp = Audio83076_PlaylistManager.getCurrentPlaylist();
			if (temp != null) {
				activity.playlist = temp;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(order);
				// syncServicePlaylist may already give the service this list; the samePlaylist
				// branch below sets it again and resets the service in either case.
				Audio83076.syncServicePlaylist(activity, activity.playlist);
				activity.bindListView(activity.getListView());
				activity.updateShuffleIcon(activity.getShuffleMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				// Saved so that a shuffled order is kept
				activity.savePlaylist();

				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				activity.refreshDisplay();
				// Only a paused service that plays this activity's list restarts progressTicker;
				// playing or stopped states leave the ticker as it is.
				if (activity.audioService != null && activity.isCurrentPlaylistPlaying()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
				}
			}
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Build the playlist again when no saved one could be loaded
			activity.expandPlaylist();
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83076.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same pre-swap comparison as the loaded branch. Unlike that branch, this one does not
			// save the list, since expandPlaylist already asked the manager to save after
			// expanding, and it does not call refreshDisplay.
			boolean samePlaylist = activity.audioService != null
		               			   && (activity.audioService.getPlaylist() == null
		                               || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder order = activity.getShuffleMode();
			Playlist temp = Audio83076_PlaylistManager.getCurrentPlaylist();
			if (temp != null) {
				activity.playlist = temp;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(order);
				Audio83076.syncServicePlaylist(activity, activity.playlist);
				activity.bindListView(activity.getListView());
				activity.updateShuffleIcon(activity.getShuffleMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			
			// No longer refreshing:
			activity.hideRefreshProgress();
		} else if (!"com.draralio.audio.bible.kjv.offline.Audio83076.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.draralio.audio.bible.kjv.offline.Audio83076.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only the ERROR action reaches here, and PLAYLIST_SAVED is ignored. The STATUS extra
			// names a PlaylistStatus constant, and valueOf throws IllegalArgumentException for any
			// other text.
			final String status = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
			if (status != null) {
				final PlaylistStatus statusValue = PlaylistStatus.valueOf(status);
				switch (statusValue) {
				// Only a failed expansion needs the spinner cleared; other error statuses change
				// nothing here.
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
