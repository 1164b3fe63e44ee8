/*
 * Listens for audio-service broadcasts and mirrors them in the activity's player UI, but only
 * while the activity is playing its own playlist. State changes drive the seek bar, play/pause
 * buttons, the track title and the current-time blink run by fadeHelper, then refresh the list.
 * Position, now-playing text and error broadcasts update the seek bar, elapsed time or title
 * directly.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio83099$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio83099 activity;
	
	public Audio83099$AudioServiceReceiver(Audio83099 parentActivity)
	{
		activity = parentActivity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String  action = intent.getAction();
        
        // Every action, errors included, is dropped when another playlist is playing.
        if (!activity.isPlayingThisPlaylist())
        	return;
        
        if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action))
        {
        	BaseAdapter adapter;
        	int playerType;
            String stateText  = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");

        	playerType = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
            // A missing or unrecognised state extra makes valueOf throw, so the sender must use
            // PlaybackState constant names.
            switch (PlaybackState.valueOf(stateText))
            {
            // The blink may have left the time hidden, so after stopping it the view is forced
            // visible.
            case Playing:
                //
                // Stop blinking the current time.
                //
            	activity.updateSeekBar();
            	activity.updatePlayPauseButtons(true);
                if (activity.fadeHelper != null && activity.currentTimeView != null)
                {
                    activity.fadeHelper.stop();
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                }
                break;
                
            // A new track is starting: the title comes from the service, and the seek bar and
            // label restart at 0 and 0:00.
            case Preparing:
            	if (activity.audioService != null)
            		activity.setTrackTitle(activity.audioService.getNowPlayingText());
            	activity.updatePlayPauseButtons(true);
                if (activity.fadeHelper != null && activity.currentTimeView != null)
                {
                    activity.fadeHelper.stop();
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                }
            	if (activity.seekBar != null)
            	{
            		activity.seekBar.setProgress(0);
            	}
            	activity.setCurrentTime("0:00");
                break;
                
            // Only starts the blink; the time view's visibility is then driven by the blink.
            case Paused:
                //
                // Make the current time blink while paused.
                //
            	activity.updatePlayPauseButtons(false);
                if (activity.fadeHelper != null)
                {
                    activity.fadeHelper.start();
                }
                break;
                
            case Stopped:
                // The seek bar may not have been looked up yet, so it is fetched here and kept in
                // the field.
                if (activity.seekBar == null)
                	activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
            	if (activity.seekBar != null)
            		activity.seekBar.setProgress(0);
            	activity.setCurrentTime("0:00");
            	activity.updatePlayPauseButtons(false);
                //
                // Stop blinking the current time.
                //
                if (activity.fadeHelper != null && activity.currentTimeView != null)
                {
                    activity.fadeHelper.stop();
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                }
				// The title is cleared unless it already shows the no_track string, which is kept.
				if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false)
					activity.setTrackTitle("");
                break;
                
            default:
                break;
            }
            
            // Runs after every state, the default branch included, so list rows can redraw.
            adapter = (BaseAdapter)(activity.getListAdapter());
            if (adapter != null)
            	adapter.notifyDataSetChanged();
        }
        else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action))
        {
            if (activity.seekBar != null)
            {
                // A missing extra counts as position 0, shown as the formatted time for 0.
                int seekPosition = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
                
                activity.seekBar.setProgress(seekPosition);
                activity.setCurrentTime(TimeFormatter.format(seekPosition));
            }
        }
        else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            String text;
            
            text = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
            
            // Example: empty text shows no_track; non-empty text while stopped becomes "" unless
            // the title already shows no_track, in which case the text is shown as sent.
            if ((text == null) || (text.length() == 0))
            	text = activity.getString(R.string.no_track);
            else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped)
            {
            	if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false)
            		text = "";
            }
            activity.setTrackTitle(text);
        }
        else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action))
        {
        }
        else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action))
        {
            String message = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
            
            // Without a message the title stays unchanged.
            if (message != null)
            	activity.setTrackTitle(message);
        }
    }
}
