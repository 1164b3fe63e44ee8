/*
 * Turns AudioService broadcasts into updates on the Audio83065 screen. Playback state changes
 * drive the play and pause buttons, the seek bar, the progress timer and the title. Position
 * changes move the seek bar and the current-time label, and now-playing text and error messages go
 * to the track title. The activity creates and registers this receiver in onStart and unregisters
 * it in onStop. Every broadcast is ignored unless the service is playing the activity's own
 * playlist.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83065$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once by the constructor; every update goes through this activity's package-visible
     * fields and methods.
     */
    final Audio83065 activity;

    public Audio83065$AudioServiceReceiver(Audio83065 audio_List)
    {
        activity = audio_List;
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Broadcasts about any other playlist leave this screen untouched.
        if (activity.isPlayingPlaylist())
        {
            if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
                intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);

                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState,
                // and NullPointerException when the extra is missing.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state)
                {
                // Preparing shows pause, stops the timer and rewinds the bar and the time label to
                // zero before the new track starts.
                case Preparing:
                    if (activity.audioService != null)
                    {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopProgressTimer();
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;

                // Paused shows the play button and starts the progress timer; every other state
                // stops it.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startProgressTimer();
                    break;

                case Playing:
                    activity.refreshBindings(); // set the seekbar position right away rather than waiting for the next position change notification
                    activity.updatePlayPauseButtons(true);
                    activity.stopProgressTimer();
                    break;

                // Stopped blanks the title unless it already shows the no_track text or was never
                // set.
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopProgressTimer();

                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        activity.setTrackTitle("");
                    }

                    break;
                }

                // update the list view for the new state
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                // The rows are redrawn after any state change, including states not listed in the
                // switch.
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                	// A missing extra counts as position 0; the same value also sets the label
                	// through TimeFormatter.
                	int position = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows no_track. While the service is stopped and a real
                // title is already showing, the new text is replaced by an empty string.
                if (text == null || text.length() == 0)
                {
                    text = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped)
                {
                    if (!(activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))))
                    {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            }
            else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title unchanged.
                if (message != null)
                {
                    activity.setTrackTitle(message);
                }            
            }
        }
    }

}
