/*
 * Reacts to the playlist manager service's results for the Audio83082 screen. A loaded or expanded
 * playlist is taken from Audio83082_PlaylistManager's static current playlist, given the stored
 * repeat mode and play order, synced with the audio service and bound to the list; the load path
 * also saves it back through the manager. A failed load starts an expansion, and both the end of
 * an expansion and an expansion error hide the refresh progress.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83082$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio83082 activity;

	public Audio83082$PlaylistManagerReceiver(Audio83082 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.draralio.audio.bible.kjv.offline.Audio83082.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before activity.playlist is replaced: true when a service exists and
			// either holds no playlist or holds the same playlist as the old one, meaning the new
			// one should take its place in the service.
			boolean playingPlaylist = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlayOrder();
			final Playlist currentPlaylist =
					Audio83082_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the screen's playlist and the service untouched.
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updatePlaylistAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlayOrder());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				activity.savePlaylist();
				// Only a service that was on the old playlist is moved onto the new one and reset.
				if (playingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				activity.updateSeekBar();
				// updateSeekBar does not touch the blink timer, so a paused service restarts it
				// here.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.blinkTimer != null) {
							activity.blinkTimer.start();
						}
					}
				}
			}
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83082.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A playlist that could not be loaded is rebuilt from the track resources by
			// expansion.
			activity.expandPlaylist();
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83082.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean playingPlaylist = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlayOrder();
			final Playlist currentPlaylist =
					Audio83082_PlaylistManager.getCurrentPlaylist();
			// Same steps as a load, except the playlist is not saved again here.
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updatePlaylistAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlayOrder());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (playingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
			}
			// Progress is hidden even when no current playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83082.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			
		} else if ("com.draralio.audio.bible.kjv.offline.Audio83082.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorText = intent.getStringExtra(
					"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS");
			if (errorText != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(errorText);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
