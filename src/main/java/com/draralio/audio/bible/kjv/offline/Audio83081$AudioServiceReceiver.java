/*
 * Turns the audio service's broadcasts into updates of the audio list activity's controls, title,
 * times and list rows. onReceive acts only while the activity's playlist is the one the service is
 * playing, so broadcasts about another playlist leave this screen alone. It reads and changes the
 * activity's package-visible fields and helpers directly (audioService, seekBar, statusText,
 * setTrackTitle, the button and blink helpers). Because the activity registers it without a
 * Handler, it runs on the main thread, where touching those views is allowed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83081$AudioServiceReceiver extends BroadcastReceiver {

    final Audio83081 activity;

    public Audio83081$AudioServiceReceiver(Audio83081 activity) {
        this.activity = activity;
    }

    /**
     * Maps the STATE extra to a PlaybackState by enum constant name; a missing extra or a name
     * that matches no constant gives null, which onReceive treats as a broadcast to ignore.
     */
    private static PlaybackState parseState(String value) {
        if(value == null) {
            return null;
        }

        try {
            return PlaybackState.valueOf(value);
        } catch(IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(this.activity.isPlayingPlaylist()) {
            if("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
                String stateValue = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
                intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                PlaybackState state = parseState(stateValue);
                // An unreadable state returns before the adapter refresh below, so the list rows
                // keep their current look.
                if(state == null) {
                    return;
                }

                switch(state) {
                    // Preparing shows the pause button and zeroes progress and elapsed time. It
                    // takes the title from the service when audioService is set, so the new
                    // track's name appears before playback starts.
                    case Preparing:
                        if(this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopBlinking();
                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // resetSeekBar zeroes the bar and writes 0:00 as the elapsed time.
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopBlinking();
                        // A stopped player blanks the title, except when the title already reads
                        // the no_track message, which is kept.
                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // refreshSeekBar reads duration and position from the service and, while
                        // it plays, schedules the once-a-second progress updater.
                        this.activity.refreshSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopBlinking();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // Paused shows the play button and starts the blink timer on the elapsed
                        // time; Preparing, Stopped and Playing stop it.
                        this.activity.startBlinking();
                        break;
                    default:
                        break;
                }

                // After each known state the rows are redrawn so they are rebuilt from the new
                // playback state.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
                if(this.activity.seekBar != null) {
                    // The position extra defaults to 0. It is used both as seek bar progress and,
                    // through TimeFormatter, as the elapsed-time text. Nothing changes while the
                    // activity holds no seek bar, for example after onStop cleared it.
                    int position = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    String time = TimeFormatter.format(position);
                    this.activity.setCurrentTime(time);
                }
            } else if("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no_track message. A non-empty text is blanked
                // when the service is stopped and the title does not already read no_track, which
                // matches the Stopped case above.
                if(text != null && text.length() != 0) {
                    if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = this.activity.getString(R.string.no_track);
                }

                this.activity.setTrackTitle(text);
            } else if("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
                // An error broadcast without a message keeps the current title.
                if(errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }

        }
    }
}
