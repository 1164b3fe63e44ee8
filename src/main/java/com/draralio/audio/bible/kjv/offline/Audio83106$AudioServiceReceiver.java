/*
 * Keeps Audio83106's player controls in step with the audio service's broadcasts. State changes
 * drive the title, the play/pause buttons, the seek bar and the blink timer; position broadcasts
 * move the seek bar; text broadcasts set the title; and error broadcasts show their message. The
 * activity's fields are read and written directly. Each broadcast is dropped unless the service is
 * playing the activity's own playlist.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio83106$AudioServiceReceiver extends BroadcastReceiver {

	final Audio83106 activity;

	public Audio83106$AudioServiceReceiver(final Audio83106 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked once per broadcast, so a service playing another playlist never changes this
		// screen.
		if (this.activity.isPlayingPlaylist()) {
			if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
				intent.getIntExtra(
						"com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);

				// The STATE extra must hold a PlaybackState constant name; Enum.valueOf throws for
				// null or unknown text.
				PlaybackState state = PlaybackState.valueOf(stateName);

				switch (state) {
				case Preparing:
					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					}
					this.activity.updatePlayPauseVisibility(true);
					if (this.activity.progressFader != null && 
							this.activity.timeCurrentView != null) {
						// setVisibility(VISIBLE) follows stop because the blink timer may halt
						// while the label is in its hidden phase.
						this.activity.progressFader.stop();
						this.activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setCurrentTimeText("0:00");
					break;

				case Playing:
					// refreshSeekBar re-reads the max, position and total time and restarts the
					// once-a-second updater.
					this.activity.refreshSeekBar();
					this.activity.updatePlayPauseVisibility(true);
					if (this.activity.progressFader != null && 
							this.activity.timeCurrentView != null) {
						this.activity.progressFader.stop();
						this.activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:
					this.activity.updatePlayPauseVisibility(false);
					if (this.activity.progressFader != null) {
						// The time label blinks while paused.
						this.activity.progressFader.start();
					}
					break;

				case Stopped:
					// onStop clears seekBar, so it is looked up again before use.
					if (this.activity.seekBar == null) {
						this.activity.seekBar = (SeekBar)
								this.activity.findViewById(R.id.seekbar);
					}
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setCurrentTimeText("0:00");
					this.activity.updatePlayPauseVisibility(false);
					if (this.activity.progressFader != null && 
							this.activity.timeCurrentView != null) {
						this.activity.progressFader.stop();
						this.activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// The title is blanked on stop unless it already shows the no_track text.
					if (this.activity.statusText != null && !this.activity.statusText
							.equals(this.activity.getString(R.string.no_track))) {
						this.activity.setTrackTitle("");
					}
					break;
				}

				// Rows are redrawn after any state change, so the list reflects the new state.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.seekBar != null) {
					// Defaults to 0 when the extra is missing; the value goes straight to
					// setProgress and the formatter.
					int position = intent.getIntExtra(
							"com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String currentTrack = intent
						.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
				// Example: a null or empty text shows no_track; a non-empty text while the service
				// is Stopped and the title is not no_track gives an empty title instead.
				if (currentTrack == null || currentTrack.length() == 0) {
					currentTrack = this.activity.getString(R.string.no_track);
				} else if (this.activity.audioService != null) {
					if (this.activity.audioService.getState() == 
							PlaybackState.Stopped &&
							this.activity.statusText != null && 
							!this.activity.statusText.equals(
									this.activity.getString(R.string.no_track))) {
						// Clear track text
						currentTrack = "";
					}
				}
				this.activity.setTrackTitle(currentTrack);
			} else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
				// A missing message leaves the title as it was.
				if (message != null) {
					this.activity.setTrackTitle(message);
				}
			}
		}
	}
	
}
