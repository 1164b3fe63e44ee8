/*
 * Updates Audio83079's playback controls from playback-service broadcasts, dispatching on the
 * intent action. Nothing happens unless canSeek holds, so broadcasts while the service plays a
 * different playlist leave this screen untouched. A state change adjusts play/pause, the progress
 * timer, the seek bar and the title for the new PlaybackState, then redraws the list. Position,
 * now-playing text and error broadcasts each update a single control. The receiver works only
 * through fields and helpers of the activity it was built with.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio83079$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once by the constructor; onStart creates a new receiver for each registration.
	 */
	final Audio83079 activity;
	
	public Audio83079$AudioServiceReceiver(final Audio83079 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

	    if (activity.canSeek()) {
			if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateString = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
				int playerTypeOrdinal = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
		        
				// The STATE extra must name a PlaybackState constant; valueOf throws on a null or
				// unknown name.
				PlaybackState playerState = PlaybackState.valueOf(playerStateString);
				switch (playerState) {
				case Playing:
					activity.refreshControls();
					activity.updatePlayPauseVisibility(true);
				    // Playing, Stopped and Preparing stop the timer and make the current-time view
				    // visible; only Paused starts it.
				    if (activity.progressDisplay != null && activity.timeCurrentView != null) {
				    	activity.progressDisplay.stop();
				    	activity.timeCurrentView.setVisibility(View.VISIBLE);
				    }
					break;
				case Paused:
					activity.updatePlayPauseVisibility(false);
				    if (activity.progressDisplay != null)
				    	activity.progressDisplay.start();
					break;
				case Stopped:
					// The seek bar is looked up again because onStop clears the field.
					if (activity.seekBar == null) {
				        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
				    }
					if (activity.seekBar != null) activity.seekBar.setProgress(0);
					activity.setProgressInfo("0:00");
					activity.updatePlayPauseVisibility(false);
				    if (activity.progressDisplay != null && activity.timeCurrentView != null) {
				    	activity.progressDisplay.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
				    }
			    	// On stop a title other than no_track is cleared, while no_track text stays.
			    	if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
			    		activity.setTrackTitle("");
			    	}
					break;
				case Preparing:
					// Preparing already shows the pause button and the service's now-playing text,
					// and zeroes the progress.
					if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayPauseVisibility(true);
				    if (activity.progressDisplay != null && activity.timeCurrentView != null) {
				    	activity.progressDisplay.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
				    }
					if (activity.seekBar != null) activity.seekBar.setProgress(0);
					activity.setProgressInfo("0:00");
					break;
				default:
					break;
				}
			    
			    // The list redraws after every state broadcast, so rows can follow the new state.
			    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			    if (adapter != null) {
			    	adapter.notifyDataSetChanged();
			    }

			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
	    		if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setProgressInfo(TimeFormatter.format(seekPosition));
	    		}
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackLabel = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes no_track. Non-empty text is blanked when the service
				// is stopped and the screen is not showing no_track. For example, a stopped
				// service, a screen showing T and new text U give an empty title.
				if (trackLabel == null || trackLabel.length() == 0) {
					trackLabel = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
						trackLabel = "";
					}
				}
				activity.setTrackTitle(trackLabel);
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
				String statusMessage = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
				// An error message replaces the title; a broadcast without one leaves the title as
				// it is.
				if (statusMessage != null) {
					activity.setTrackTitle(statusMessage);
				}
			}
		}
	}
}
