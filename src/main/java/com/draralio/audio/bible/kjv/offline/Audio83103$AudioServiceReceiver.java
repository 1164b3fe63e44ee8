/*
 * Mirrors the playback service's broadcasts onto the activity's controls: state changes, seek
 * position, now-playing text and errors. Every action is handled only while the activity's
 * playlist is the one the service is playing, so broadcasts about any other list are dropped. The
 * receiver reads and writes the activity's package-visible fields (seekBar, progressUpdater,
 * currentTimeView, statusText) directly and calls its helpers for the title, time and buttons.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio83103$AudioServiceReceiver extends BroadcastReceiver {
    final Audio83103 activity;

    public Audio83103$AudioServiceReceiver(
	    Audio83103 audio83103Activity) {
	activity = audio83103Activity;
    }

    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();

	// This gate applies to all four actions, including ERROR, so nothing on screen changes while
	// the service holds a different playlist.
	if (activity.isPlayingPlaylist()) {
	    if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED"
		    .equals(action)) {
		String stateString = intent
			.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
		intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE",
			0);
		// A missing STATE extra or a name that is not a PlaybackState constant makes valueOf
		// throw.
		PlaybackState state = PlaybackState
			.valueOf(stateString);
		switch (state) {
		case Playing:
		    activity.updateSeekBar();
		    activity.updatePlayPauseButtons(true);
		    // The progress timer runs only while paused. Stopping it here and forcing the time
		    // view visible leaves the time shown while playing.
		    if ((activity.progressUpdater != null)
			    && (activity.currentTimeView != null)) {
			activity.progressUpdater.stop();
			activity.currentTimeView
				.setVisibility(View.VISIBLE);
		    }
		    break;
		// Paused shows the play button and restarts the progress timer; the seek bar keeps its
		// last position.
		case Paused:
		    activity.updatePlayPauseButtons(false);
		    if (activity.progressUpdater != null) {
			activity.progressUpdater.start();
		    }
		    break;
		case Stopped:
		    // onStop sets seekBar to null, so it is looked up again before it is reset to 0.
		    if (activity.seekBar == null) {
			activity.seekBar = ((SeekBar) activity
				.findViewById(R.id.seekbar));
		    }
		    if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		    }
		    activity.setCurrentTime("0:00");
		    activity.updatePlayPauseButtons(false);
		    if ((activity.progressUpdater != null)
			    && (activity.currentTimeView != null)) {
			activity.progressUpdater.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		    }
		    // The title is blanked only when the status text is something other than the "no
		    // track" string, so that message stays on screen.
		    if ((activity.statusText != null)
			    && !activity.statusText.equals(activity
				    .getString(R.string.no_track))) {
			activity.setTrackTitle("");
		    }
		    break;
		// Preparing means a new track is loading: its now-playing text becomes the title, the
		// pause button shows, and the seek bar and time restart at zero.
		case Preparing:
		    if (activity.audioService != null) {
			String text = activity.audioService.getNowPlayingText();
			activity.setTrackTitle(text);
		    }
		    activity.updatePlayPauseButtons(true);
		    if ((activity.progressUpdater != null)
			    && (activity.currentTimeView != null)) {
			activity.progressUpdater.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		    }
		    if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		    }
		    activity.setCurrentTime("0:00");
		    break;
		default:
		    break;
		}
		// The list is redrawn after every state change so each row can show the new playback
		// state.
		BaseAdapter adapter = (BaseAdapter) activity
			.getListAdapter();
		if (adapter != null) {
		    adapter.notifyDataSetChanged();
		}
	    } else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED"
		    .equals(action)) {
		if (activity.seekBar != null) {
		    // The same value drives both the seek bar progress and the formatted time, so both use
		    // the service's position unit.
		    int pos = intent
			    .getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION",
				    0);
		    activity.seekBar.setProgress(pos);
		    activity.setCurrentTime(TimeFormatter.format(pos));
		}
	    } else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED"
		    .equals(action)) {
		String text = intent
			.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
		// A null or empty text becomes the "no track" string. Otherwise, if the service is stopped
		// and the current status is not "no track", the title is blanked instead of showing the
		// new text.
		if ((text == null) || (text.length() == 0)) {
		    text = activity.getString(R.string.no_track);
		} else if ((activity.audioService != null)
			&& (activity.audioService.getState() == PlaybackState.Stopped)) {
		    if ((activity.statusText != null)
			    && !activity.statusText.equals(activity
				    .getString(R.string.no_track))) {
			text = "";
		    }
		}
		activity.setTrackTitle(text);
	    } else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR"
		    .equals(action)) {
		String text = intent
			.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
		// An ERROR broadcast without a message leaves the title unchanged.
		if (text != null) {
		    activity.setTrackTitle(text);
		}
	    }
	}
    }
}
