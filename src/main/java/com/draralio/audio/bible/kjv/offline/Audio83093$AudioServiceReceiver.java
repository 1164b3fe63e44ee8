/*
 * Reflects the audio service's broadcasts on the Audio83093 screen. The receiver holds the
 * activity and turns state, position, now-playing text and error broadcasts into direct calls on
 * it and its fields. Those calls update the seek bar, the play/pause buttons, the position label
 * and the title. Every broadcast is ignored unless activity.isPlaylistPlaying() returns true.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83093$AudioServiceReceiver extends BroadcastReceiver {

    final Audio83093 activity;

    /**
     * Stores the activity whose methods and fields each broadcast acts on directly.
     */
    public Audio83093$AudioServiceReceiver(Audio83093 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (activity.isPlaylistPlaying()) {
            if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
                int playerTypeOrdinal = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE",
                        0);

                // valueOf needs an exact constant name: a missing STATE extra throws
                // NullPointerException and an unknown name throws IllegalArgumentException, and
                // both escape onReceive.
                switch (PlaybackState.valueOf(stateName)) {
                // Playing shows the pause control and refreshes the seek bar, and stops the
                // progress ticker as Stopped and Preparing also do.
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopProgressTicker();
                    break;
                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.stopProgressTicker();

                    // The title is cleared only when the status text is set and is not already the
                    // no-track string, so that placeholder stays visible after a stop.
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                // A loading track takes its title from the service when one is bound, and the seek
                // bar and label go back to 0 and "0:00" before any position arrives.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopProgressTicker();

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setPlaybackPosition("0:00");
                    break;
                // Paused only shows the play control and calls setControlState.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.setControlState();
                    break;
                default:
                    break;
                }
                // Runs after every state, including ones the switch ignores, so the list redraws
                // its rows; a null adapter is skipped.
                BaseAdapter adapter = ((BaseAdapter) activity.getListAdapter());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions are shown only when the seek bar exists; a missing extra reads as 0,
                // and the same value sets both the bar and, through TimeFormatter, the label.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra(
                            "com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setPlaybackPosition(TimeFormatter.format(seekPosition));
                }
            } else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra(
                        "com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string. A real text is blanked when
                // the bound service is Stopped and the status is not already no-track. For
                // example, a Stopped service with status "Genesis 1" and incoming "Genesis 2"
                // shows "".
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                activity.setTrackTitle(nowPlayingText);
            } else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the title unchanged.
                String errorMessage = intent.getStringExtra(
                        "com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
