/*
 * Mirrors AudioService broadcasts onto an Audio83083 screen, but only while the screen's playlist
 * is the one the service holds. State changes switch the play and pause buttons, start or stop the
 * blinking time and reset the seek bar; position changes move the seek bar and time text; text
 * changes and errors replace the track title. Every state change ends by redrawing the list rows.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83083$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio83083 activity;
	
	public Audio83083$AudioServiceReceiver(Audio83083 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Broadcasts arriving while no service is connected, the screen has no list, or the
		// service holds a different playlist are dropped entirely.
		if (activity.isPlayingPlaylist()) {
			if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
				intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
				// valueOf throws on a missing or unknown state name, so the sender must use an
				// exact PlaybackState constant name.
				PlaybackState audioState = PlaybackState.valueOf(state);
				switch (audioState) {
				case Playing:
					activity.updateControls();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
				// Preparing takes the title from the service and zeroes the seek bar and time
				// before any position arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					// The title is cleared only when it is not already the no-track text, so that
					// placeholder stays visible after a stop.
					if (activity.statusText != null 
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
					break;
				default:
					break;
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int currentPosition = intent.getIntExtra(
							"com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(currentPosition);
					String text = TimeFormatter.format(currentPosition);
					activity.setCurrentTimeText(text);
				}
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
				// A missing or empty text is shown as the no-track string rather than as a blank
				// title.
				if (text != null && text.length() != 0) {
					AudioService audioService = activity.audioService;
					if (audioService != null) {
						PlaybackState state = audioService.getState();
						if (state == PlaybackState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								// Playback is stopped, so the title is cleared.
								text = "";
							}
						}
					}
				} else {
					text = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(text);
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update for a track change.
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
