/*
 * Relays playback broadcasts from the audio service to the owning Audio83055 activity, updating
 * its track title, seek bar, time label, play and pause buttons and list rows. Every broadcast is
 * ignored unless isPlayingPlaylist reports that the service holds the activity's playlist; after
 * that the intent action decides which views change. The receiver keeps no state of its own beyond
 * the activity reference and only calls back into that activity's package-visible fields and
 * methods.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Custom broadcast receiver for receiving messages from asynchronous services to Activities.
 */
public class Audio83055$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views and service references are read and changed; it is set once by the
	 * constructor, which onStart calls just before registering the receiver.
	 */
	final Audio83055 activity;

	public Audio83055$AudioServiceReceiver(Audio83055 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// ensure that we are playing the correct playlist
		boolean ourPlaylistPlaying = activity.isPlayingPlaylist();
		// Returning here drops position, title and error broadcasts as well as state changes, so
		// playback of another playlist never touches this screen.
		if (! ourPlaylistPlaying)
			return;

		// Each branch below matches one action from the filter that onStart registers; an action
		// outside those branches is ignored.
		if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
			String playState = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
			intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
			// The state extra must be a PlaybackState name; a missing or unknown value throws.
			PlaybackState state = PlaybackState.valueOf(playState);
			// Preparing and Playing stop the progress ticker, Paused starts it and Stopped stops
			// it again, so the ticker runs only while paused.
			switch(state) {
		        case Preparing:
		            // Preparing shows the service's now-playing text when the service is bound,
		            // and resets the bar and time label to zero for the new track.
		            if (activity.audioService != null)
		                activity.setTrackTitle(activity.audioService.getNowPlayingText());
		            activity.updatePlayPauseButtons(true);
		            activity.stopProgressTicker();
		            if (activity.seekBar != null) {
		            	activity.seekBar.setProgress(0);
		            }
		            activity.setCurrentTime("0:00");
		            break;

		        case Playing:
		        	// updateSeekBar reads duration and position from the service and queues the
		        	// one-second updater while it plays.
		        	activity.updateSeekBar();
		            activity.updatePlayPauseButtons(true);
		            activity.stopProgressTicker();
		            break;

		        case Paused:
		            activity.updatePlayPauseButtons(false);
		            activity.startProgressTicker();
		            break;

		        case Stopped:
		            activity.resetSeekBar();
		            activity.updatePlayPauseButtons(false);
		            activity.stopProgressTicker();

		            // clear the title unless it already shows "no track"
		            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		            	activity.setTrackTitle("");
		            }
		            break;

		        default:
		            break;
			}

			// tell the adapter that we need to update the "Is playing" status
			BaseAdapter anAdapter = (BaseAdapter)activity.getListAdapter();
			if (anAdapter != null)
				anAdapter.notifyDataSetChanged();
		} else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// A missing position extra reads as 0, which moves the bar to the start; the same
				// number feeds both the bar and the time label.
				int progress = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);

				activity.seekBar.setProgress(progress);
				activity.setCurrentTime(TimeFormatter.format(progress));
			}
        } else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlaying = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
            // Empty or missing text falls back to the no_track string. A non-empty text is
            // replaced with an empty title only while the service is stopped and the title does
            // not already show no_track.
            if (nowPlaying == null || nowPlaying.length() == 0) {
                nowPlaying = activity.getString(R.string.no_track);
            } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                    && activity.statusText != null
                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
            	// the player is stopped: blank the title instead of showing the new text
            	nowPlaying = "";
            }
            activity.setTrackTitle(nowPlaying);
        } else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {
        } else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
        	// An error replaces the track title with its message; a broadcast without a message
        	// leaves the title unchanged.
        	String message = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
        	if (message != null) {
        		activity.setTrackTitle(message);
        	}
        }
	}
}
