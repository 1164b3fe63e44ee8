/*
 * Mirrors the playback service's broadcasts onto the Audio83102 screen. The activity registers one
 * instance in onStart and unregisters it in onStop. Each broadcast updates the activity's title,
 * seek bar, time text, play/pause buttons and paused indicator through its fields and methods.
 * Every broadcast is dropped unless the activity's playlist is the one the service holds, so a
 * service busy with another playlist never disturbs this screen. State changes also redraw the
 * list rows.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio83102$AudioServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// isPlaylistPlaying compares the activity's playlist with the service's, so an unbound
		// service or one playing another playlist makes the whole broadcast a no-op.
		if (activity.isPlaylistPlaying()) {
			if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) { //$NON-NLS-1$
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) { //$NON-NLS-1$
				String statusString = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE"); //$NON-NLS-1$

				intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
				// valueOf throws for a null or unknown name, so the STATE extra must be one of
				// PlaybackState's constant names.
				PlaybackState status = PlaybackState.valueOf(statusString);
				switch (status) {
					// Preparing shows the pause button, stops the paused indicator and resets seek
					// bar and time to zero, so a new track starts from a clean display.
					case Preparing:

						if (activity.audioService == null) {
						} else {
							// The title comes from the service itself, not from the broadcast.
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						activity.updatePlayPauseButtons(true);
						if (activity.progressIndicator == null || activity.timeCurrentView == null) {
						} else {
							activity.progressIndicator.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar == null) {
						} else {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;

					case Playing:
						activity.refreshPlaybackControls();

						activity.updatePlayPauseButtons(true);

						if (activity.progressIndicator == null || activity.timeCurrentView == null) {
						} else {
							// Stop the paused-state indicator and make sure the time is visible
							activity.progressIndicator.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						break;

					// Paused shows the play button and starts the indicator, which Preparing,
					// Playing and Stopped stop again.
					case Paused:
						activity.updatePlayPauseButtons(false);

						if (activity.progressIndicator == null) {
						} else {
							activity.progressIndicator.start();
						}
						break;

					case Stopped:
						if (activity.seekBar == null) {
							// onStop nulls seekBar, so a Stopped broadcast arriving before the
							// next refresh has to look it up again.
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}

						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);

						if (activity.progressIndicator == null || activity.timeCurrentView == null) {
						} else {
							activity.progressIndicator.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						// The title is blanked only when it isn't already the no-track
						// placeholder, so the placeholder survives a stop.
						if (activity.statusText == null) {
						} else if (activity.statusText.equals(activity.getString(R.string.no_track))) {
						} else {
							activity.setTrackTitle("");
						}
						break;
				}

				// The adapter is null until a playlist has been shown; once set, the rows redraw
				// to reflect the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) { //$NON-NLS-1$
				if (activity.seekBar == null) {
				} else {
					// A missing extra gives 0, which shows as the start of the track.
					int position = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0); //$NON-NLS-1$
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) { //$NON-NLS-1$
				String value = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT"); //$NON-NLS-1$

				// Missing or empty text becomes the no-track placeholder. Otherwise, if the
				// service reports Stopped and the current title is non-null and not the
				// placeholder, the title is blanked instead.
				if (value == null || value.length() == 0) {
					value = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService == null || activity.audioService.getState() != PlaybackState.Stopped) {
					} else
						if (activity.statusText == null) {
						} else if (activity.statusText.equals(activity.getString(R.string.no_track))) {
						} else {
							value = "";
						}
				}

				activity.setTrackTitle(value);
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) { //$NON-NLS-1$
				String errorMessage = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE"); //$NON-NLS-1$
				// A missing message leaves the title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

	final Audio83102 activity;

	public Audio83102$AudioServiceReceiver(Audio83102 activity) {
		super();
		this.activity = activity;
	}
}
