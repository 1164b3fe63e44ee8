/*
 * Turns playback service broadcasts into screen updates, but only while the activity reports it is
 * playing a playlist; all other broadcasts are dropped. State changes drive the play/pause
 * buttons, seek bar, time text, title and the blinking paused-time timer, then refresh the list
 * adapter. Position changes move the seek bar and the time. Now-playing text changes set the
 * title, and errors replace the title with the message.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

public class Audio83098$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio83098 activity;

    public Audio83098$AudioServiceReceiver(Audio83098 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (this.activity.isPlayingPlaylist()) {
            String msg;
            if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
                PlaybackState state = null;
                msg = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
                int playerType = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing.
                state = PlaybackState.valueOf(msg);
                switch (state) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(
                                    activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        // Stopping the timer and then forcing the time view visible keeps a blink
                        // cut short in its hidden phase from leaving the time hidden.
                        if (activity.progressTimer != null
                                && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // Stopped looks up the seek bar by id if none is cached, so a stop can
                        // still reset it to 0.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null
                                && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when statusText is set and differs from the
                        // no-track string, so an existing no-track message stays.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing leaves the bar to updateSeekBar rather than zeroing it as the
                        // two cases above do.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null
                                && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Paused starts progressTimer so the paused time blinks, and unlike the
                        // other states it does not touch the seek bar or time text.
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                        break;
                    default:
                        break;
                }

                // Every state change, including unlisted ones, ends by having the list adapter
                // redraw; the cast assumes the adapter is a BaseAdapter.
                ListAdapter listAdapter;
                listAdapter = activity.getListAdapter();
                BaseAdapter adapter = (BaseAdapter) listAdapter;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0; nothing happens without a seek
                    // bar.
                    int position = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                msg = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track string. Non-empty text is blanked
                // when the service is stopped and the current title is set and not no-track,
                // matching the Stopped branch.
                if (msg != null && msg.length() != 0) {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        msg = "";
                    }
                } else {
                    msg = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(msg);
            } else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");

                // An ERROR broadcast without a message leaves the title unchanged.
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
