/*
 * Mirrors the audio service's broadcasts in Audio83075's controls by reading and writing the
 * activity's fields and calling its static helpers. A state change sets the play/pause buttons,
 * seek bar, paused-state ticker and title, then redraws the list. A position change moves the seek
 * bar and time label. Now-playing text and error messages go to the title line. Nothing is handled
 * unless isSeekable holds, meaning the service's playlist counts as the same as the activity's, so
 * broadcasts about another playlist are dropped.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83075$AudioServiceReceiver extends BroadcastReceiver {

	final Audio83075 activity;

	public Audio83075$AudioServiceReceiver(Audio83075 activity) {
		
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		

		// isSeekable compares the service's playlist with the activity's own. Without this check,
		// a service playing some other list would overwrite this screen's bar, buttons and title.
		if (activity.isSeekable()) {
		
			if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {

				String stateName =  intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
				intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);

				// PlaybackState.valueOf throws on a null or unknown STATE extra, so the sender
				// must pass an exact constant name.
				PlaybackState state = PlaybackState.valueOf(stateName);

				switch (state) {

				// Stopped rewinds the bar to 0 with a 0:00 label, shows the play button and stops
				// the paused-state ticker.
				case Stopped:
					
					Audio83075.resetSeekBar(activity);
					
					Audio83075.showPlayingState(activity, false);
					
					Audio83075.stopProgressTicker(activity);
					
					// The title is blanked unless it already reads the no_track text, so that
					// message stays visible after a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}

					break;
					
				// Preparing takes the new title from the service and resets the bar to 0 and the
				// label to 0:00. updateSeekBar fills in the duration later, on Playing.
				case Preparing:
					
					AudioService service = activity.audioService;
					
					if (service != null) {
						activity.setTrackTitle(service.getNowPlayingText());
					}

					Audio83075.showPlayingState(activity, true);
					
					Audio83075.stopProgressTicker(activity);

					if (activity.progressBar != null) {
						activity.progressBar.setProgress(0);
					}
					
					Audio83075.updateTimeLabel(activity, "0:00");
					
					break;
					
				// Playing lets updateSeekBar set the maximum, the position and both time labels
				// and schedule the one-second progress runnable; the ticker used for Paused is
				// stopped.
				case Playing:

					activity.updateSeekBar();
					Audio83075.showPlayingState(activity, true);

					Audio83075.stopProgressTicker(activity);

					break;
					
				// Paused shows the play button and starts the progress ticker, which runs until a
				// later Stopped, Preparing or Playing stops it.
				case Paused:
					Audio83075.showPlayingState(activity, false);
					
					Audio83075.showPausedState(activity);
					
					break;

				
				default: break;
					
				}
				
				// Each STATE_CHANGED broadcast, whatever the state, redraws the rows so they
				// follow the new playback state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {

				// Skipped while progressBar is null, which onStop sets, so positions that arrive
				// after the views are dropped change nothing.
				if (activity.progressBar != null) {
					int seekPosition = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
					
					
					activity.progressBar.setProgress(seekPosition);
					Audio83075.updateTimeLabel(activity, Audio83075.formatTime(seekPosition));
				}

			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
				String text = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");

				if (text == null || text.length() == 0) {
					
					text = activity.getString(R.string.no_track);
				} else {

					AudioService service = activity.audioService;
					if (service != null) {
						
						PlaybackState state = service.getState();
						
						// A stopped service keeps the title from showing a track that is not
						// playing. Example: the service is Stopped, the title reads "Psalm 1" and
						// the broadcast text is "Psalm 2", so the title becomes "". If the title
						// reads no_track, the new text is shown.
						if (state == PlaybackState.Stopped && activity.statusText != null 
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							
							text = "";

						}
					}

				}
				
				activity.setTrackTitle(text);

			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {


				
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
				
				// A null error message leaves the title unchanged.
				String text =  intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");

				if (text != null) {
					activity.setTrackTitle(text);
				}

			}
		}
	}
}
