/*
 * Mirrors the audio service's broadcasts onto the Audio83082 screen's controls. Each intent is
 * dispatched by action: state changes drive the play and pause buttons, seek bar, time text, blink
 * timer and list redraw; position changes move the seek bar; now-playing text and error messages
 * set the track title. Nothing happens unless the service is playing this activity's playlist, so
 * broadcasts about another playlist leave the screen untouched. The receiver reads and writes the
 * activity's package-visible fields directly, and several of those may be null until the activity
 * has looked the views up.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio83082$AudioServiceReceiver extends BroadcastReceiver {

	final Audio83082 activity;

	public Audio83082$AudioServiceReceiver(Audio83082 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every action below is ignored when isPlayingPlaylist is false, for example with no bound
		// service or with a service on another playlist.
		if (activity.isPlayingPlaylist()) {
			if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
				intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
				// valueOf throws on a null or unknown name, so the sender must put the exact name
				// of a PlaybackState constant in the STATE extra.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					// Once the timer is stopped, the time view is made visible so the time shows
					// steadily while playing.
					if (activity.blinkTimer != null &&
							activity.currentTimeView != null) {
						activity.blinkTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused only restarts the blink timer; the time view's visibility is left to
					// the timer.
					if (activity.blinkTimer != null) {
						activity.blinkTimer.start();
					}
					break;
				case Stopped:
					// The seekBar field is cleared in onStop, so it is looked up again before
					// being reset to 0.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.blinkTimer != null &&
							activity.currentTimeView != null) {
						activity.blinkTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is cleared only when it is not already the no-track text, so a "No
					// track" message survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(
							activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.blinkTimer != null &&
							activity.currentTimeView != null) {
						activity.blinkTimer.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				}
				// Every state change redraws the list so its rows can reflect the new playback
				// state.
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position is used both as seek bar progress and, formatted, as the
					// current time; the seek bar's max was set from the duration by updateSeekBar.
					int position = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra(
						"com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
				// Non-empty text is kept when there is no service, the service is not Stopped, or
				// the title is missing or already reads "No track"; arriving while stopped over
				// some other title, it clears the title instead. Null or empty text shows "No
				// track".
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					if (activity.audioService == null ||
							activity.audioService.getState() != PlaybackState.Stopped ||
							activity.statusText == null ||
							activity.statusText.equals(activity.getString(R.string.no_track))) {
						// Leave text, since still playing or it is "No track".
					} else {
						nowPlayingText = "";
					}
				} else {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
