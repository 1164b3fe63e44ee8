/*
 * Reacts to the playlist manager service's results for this activity. A loaded or expanded
 * playlist, read from the manager's static slot, replaces the activity's list and takes the saved
 * repeat and shuffle modes. It is then handed to the audio service, and the list and mode icons
 * are refreshed. When no saved list could be loaded, an expansion is started instead, and an
 * expansion error stops the refresh spinner.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83105$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio83105 activity;

	public Audio83105$PlaylistManagerReceiver(final Audio83105 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before the playlist field is replaced: false with no service, true when the
			// service has no playlist yet, otherwise whether the service is on the same playlist
			// as the activity's old one.
			boolean wasPlaying = this.activity.audioService == null ? 
					false : (this.activity.audioService.getPlaylist() == null
					?  true : this.activity.audioService.getPlaylist().isSamePlaylist(
							this.activity.playlist));

			// The saved modes are read first so the incoming list is given the same modes the
			// preferences hold.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder shuffleMode = this.activity.getShuffleMode();

			Playlist list = Audio83105_PlaylistManager.getPlaylist();
			// With no list in the manager's slot nothing changes, and the old playlist stays in
			// place.
			if (list != null) {
				this.activity.playlist = list;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(shuffleMode);
				this.activity.applyPlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				this.activity.updateShuffleIcon(this.activity.getShuffleMode());
				this.activity.updateRepeatIcon(this.activity.getRepeatMode());
				// Only a loaded list is written back to the file; expandPlaylist already asks the
				// manager to save after expanding.
				this.activity.savePlaylistFile();

				// The service receives the new list object and resets, so it plays from that
				// object.
				if (wasPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.reset();
				}

				this.activity.refreshSeekBar();

				// After the reset, a paused service restarts the timer that the Paused state runs
				// on the time view.
				if (this.activity.audioService != null && 
						this.activity.isPlayingPlaylist()) {
					PlaybackState state = this.activity.audioService.getState();
					if (state == PlaybackState.Paused) {
						if (this.activity.progressFader != null) {
							this.activity.progressFader.start();
						}
					}
				}
			}
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Auto-expand the playlist if necessary
			this.activity.expandPlaylist();
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean wasPlaying = this.activity.audioService == null ? 
					false : (this.activity.audioService.getPlaylist() == null
							? true : this.activity.audioService.getPlaylist().isSamePlaylist(
									this.activity.playlist));

			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder shuffleMode = this.activity.getShuffleMode();

			Playlist list = Audio83105_PlaylistManager.getPlaylist();
			if (list != null) {
				this.activity.playlist = list;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(shuffleMode);
				this.activity.applyPlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				this.activity.updateShuffleIcon(this.activity.getShuffleMode());
				this.activity.updateRepeatIcon(this.activity.getRepeatMode());

				if (wasPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.reset();
				}
			}
			// The spinner started by expandPlaylist is hidden even when the manager's slot holds
			// no list.
			this.activity.hideActionProgress();
		} else if (!"com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Reached only for the ERROR action; PLAYLIST_SAVED and any other action do nothing.
			String statusText = intent
					.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws IllegalArgumentException for an unknown status name; only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideActionProgress();
					break;
				default:
					break;
				}
			}
		}
	}
	
}
