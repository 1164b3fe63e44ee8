/*
 * Mirrors the audio service's broadcasts onto the controls of its Audio83051 screen. onReceive
 * does nothing unless isPlayingPlaylist reports that the service holds this screen's playlist, and
 * then it branches on the action. A state change redraws the play/pause buttons, seek bar, elapsed
 * time, title and blink timer, then notifies the list adapter. A position change moves the seek
 * bar and elapsed time, and a now-playing text change or an error rewrites the title. It reads and
 * writes the activity's package-visible fields directly, and since views such as seekBar and
 * blinkView can be null, each use is guarded.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio83051$AudioServiceReceiver extends BroadcastReceiver
{
    
	/**
	 * The screen whose fields and views this receiver updates; onStart creates the receiver with
	 * it and onStop unregisters it.
	 */
	final Audio83051 activity;

    public Audio83051$AudioServiceReceiver(final Audio83051 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context,
            final Intent intent)
    {
    	
        String action = intent.getAction();
        // A broadcast about some other playlist held by the service is dropped, since these
        // controls describe this screen's list.
        if (activity.isPlayingPlaylist())
        {
            if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(
                action))
            {
            	
                String stateString = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
                intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);

                // The STATE extra must be the name of a PlaybackState constant; Enum.valueOf
                // throws for any other name and for a missing extra.
                PlaybackState state = 
                        Enum.valueOf(
                                PlaybackState.class, stateString);
                switch (state)
                {
                    // While playing, the blink timer is stopped and the elapsed-time view is
                    // forced visible; within this receiver only the Paused case starts the timer
                    // again.
                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if ((activity.progressHelper != null) &&
                                (activity.blinkView != null))
                        {
                            activity.progressHelper.stop();
                            activity.blinkView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Pausing starts the repeating timer that runs the blink runnable on the
                    // elapsed-time view.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressHelper != null)
                        {
                            activity.progressHelper.start();
                        }
                        break;
                    case Stopped:
                       
                        // onStop clears seekBar, so it is looked up again before being put back to
                        // zero.
                        if (activity.seekBar == null)
                        {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if ((activity.progressHelper != null) &&
                                (activity.blinkView != null))
                        {
                            activity.progressHelper.stop();
                            activity.blinkView.setVisibility(View.VISIBLE);
                        }
                        // statusText holds the last title given to setTrackTitle; on stop the
                        // title is blanked unless it already reads the no_track string.
                        if ((activity.statusText != null) &&
                                !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Preparing shows the pause button and the service's now-playing text, and
                    // puts progress and elapsed time back to zero before the new track starts.
                    case Preparing:    
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);
                        if ((activity.progressHelper != null) &&
                                (activity.blinkView != null))
                        {
                            activity.progressHelper.stop();
                            activity.blinkView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    default:
                        // Do nothing.
                        break;
                } // end switch
                // Whatever the state, the adapter is notified so the rows redraw with the new
                // playback state.
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            } // end action == STATE_CHANGED
            else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // The position uses the same units as the seek bar's maximum, which
                    // updatePlaybackUi sets from getDuration; a missing extra reads as 0.
                    int seekPosition = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } // end action == POSITION_CHANGED
            else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no_track string. A real text arriving while
                // the service is stopped is replaced by an empty title unless the title already
                // reads no_track, matching what the Stopped case leaves behind.
                if ((nowPlayingText == null) ||
                        (nowPlayingText.length() == 0))
                {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if ((activity.audioService != null) &&
                        (activity.audioService.getState() == PlaybackState.Stopped) &&
                        (activity.statusText != null) &&
                        !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } // end action == NOW_PLAYING_TEXT_CHANGED
            else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action))
            {
                // A track change needs no handling here.
            } // end action == TRACK_CHANGED
            else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action))
            {
                // A missing ERROR_MESSAGE extra leaves the title unchanged.
                String errorMsg = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
                if (errorMsg != null)
                {
                    activity.setTrackTitle(errorMsg);
                }
            }
        } // end if isPlayingPlaylist()
    } // end onReceive()

} // end class AudioServiceReceiver
