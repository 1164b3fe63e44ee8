/*
 * Turns the audio service's broadcasts into updates of the activity's play and pause buttons, seek
 * bar, elapsed-time text and track title, reading and writing the activity's package-visible
 * fields directly. Nothing happens unless the activity's playlist is the one the service holds,
 * because the whole body sits inside the isPlaylistActive check. A state change sets the controls
 * and redraws the list rows. A position change moves the seek bar, a text change retitles the
 * track, and an error puts its message in the title.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcasts from AudioService and keeps the player controls,
 * the seek bar and the track title in step with the service.
 */
public class Audio83115$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields this receiver updates; it is set once by the
     * constructor.
     */
    final Audio83115 activity;

    public Audio83115$AudioServiceReceiver(Audio83115 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlaylistActive()) {
            if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
                intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException when the STATE extra is not a
                // PlaybackState name, and NullPointerException when the extra is missing.
                switch (PlaybackState.valueOf(stateName)) {
                    case Preparing:
                        // A track is being prepared: the title is taken from the service, the
                        // pause button is shown, and the position and elapsed time go back to 0
                        // and 0:00.
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        // The ticker is started on Paused, so stopping it here and making the time
                        // view visible leaves the elapsed time shown steadily.
                        if ((this.activity.progressTicker != null) && (this.activity.currentTimeView != null)) {
                            this.activity.progressTicker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // onStop clears the seek bar field, so it is looked up again before it is
                        // reset.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if ((this.activity.progressTicker != null) && (this.activity.currentTimeView != null)) {
                            this.activity.progressTicker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already shows the no-track text, so that
                        // message stays after a stop.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateSeekBar reads the duration and position from the service again and
                        // schedules the next one-second progress update while playing.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        if ((this.activity.progressTicker != null) && (this.activity.currentTimeView != null)) {
                            this.activity.progressTicker.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressTicker != null) {
                            // Paused is the only state here that starts the ticker; Preparing,
                            // Stopped and Playing stop it.
                            this.activity.progressTicker.start();
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so that its rows match the new
                // state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The position uses the same units as the seek bar maximum, which
                    // updateSeekBar takes from the service's getDuration.
                    int position = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
                // A non-empty title is blanked only when the service is stopped and the title does
                // not already show the no-track text, as in the Stopped case. An empty or missing
                // title shows the no-track text.
                if (title != null && title.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
                            && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        title = "";
                    }
                } else {
                    title = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(title);
            } else if (!"com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)
                    && "com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED takes no action, so only ERROR reaches this branch. A missing
                // message leaves the title unchanged.
                String error = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
