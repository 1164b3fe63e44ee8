/*
 * Mirrors the playback service's broadcasts onto the activity's player controls, writing its
 * package-private fields and calling its update helpers directly. A STATE_CHANGED broadcast
 * switches the play and pause buttons, seek bar, time label, title and progress timer for the new
 * state and then redraws the list. POSITION_CHANGED moves the seek bar and time label, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title. Every broadcast is dropped unless the service
 * holds the playlist the activity shows.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio83110$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio83110 owner;
    
    public Audio83110$AudioServiceReceiver(Audio83110 owner)
    {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        // isPlayingThisPlaylist is false while the activity has no service reference or the
        // service holds another playlist, so another playlist's playback never touches this
        // screen.
        if (owner.isPlayingThisPlaylist())
        {
            if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action))
            {
                // Update current state
                String savedState = intent.getStringExtra(
                    "com.draralio.audio.bible.kjv.offline.extra.STATE"
                );
                int playerType = intent.getIntExtra(
                    "com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE",
                    0
                );
                
                // Update the UI
                PlaybackState playbackState = PlaybackState.valueOf(savedState);
                // The STATE extra must hold the exact name of a PlaybackState constant, because
                // Enum.valueOf throws for null or for any other string.
                switch (playbackState)
                {
                case Stopped:
                    // The seek bar reference is nulled when the activity stops, so it is looked up
                    // again before being reset to the start.
                    if (owner.seekBar == null)
                    {
                        owner.seekBar = (SeekBar)owner.findViewById(R.id.seekbar);
                    }
                    if (owner.seekBar != null)
                    {
                        owner.seekBar.setProgress(0);
                    }
                    owner.setCurrentTime("0:00");
                    owner.updatePlayPauseButtons(false);
                    // In every state but Paused the repeating timer is stopped and the
                    // current-time label is forced back to VISIBLE, undoing whatever the timer
                    // left it as; both objects must exist for this to run.
                    if ((owner.progressUpdater != null) && (owner.currentTimeView != null))
                    {
                        owner.progressUpdater.stop();
                        owner.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    // A title equal to the no_track text is left in place, so the placeholder
                    // survives a stop while a real track title is cleared.
                    if ((owner.statusText != null) &&
                        !owner.statusText.equals(owner.getString(R.string.no_track)) )
                    {
                        owner.setTrackTitle("");
                    }
                    break;
                case Paused:
                    owner.updatePlayPauseButtons(false);
                    if (owner.progressUpdater != null)
                    {
                        // Paused is the only state that starts the timer; the other states stop it
                        // again.
                        owner.progressUpdater.start();
                    }
                    break;
                case Playing:
                    owner.updateSeekBar();
                    owner.updatePlayPauseButtons(true);
                    if ((owner.progressUpdater != null) && (owner.currentTimeView != null))
                    {
                        owner.progressUpdater.stop();
                        owner.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Preparing:
                    if (owner.audioService != null)
                    {
                        // The title switches to the service's now-playing text as soon as a track
                        // starts preparing, and the seek bar and time are reset to zero for it.
                        owner.setTrackTitle(owner.audioService.getNowPlayingText());
                    }
                    owner.updatePlayPauseButtons(true);
                    if ((owner.progressUpdater != null) && (owner.currentTimeView != null))
                    {
                        owner.progressUpdater.stop();
                        owner.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (owner.seekBar != null)
                    {
                        owner.seekBar.setProgress(0);
                    }
                    owner.setCurrentTime("0:00");
                    break;
                default:
                    break;
                }
                
                // Update any list views
                BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
                // List rows are redrawn after every state change, whatever the new state is.
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action))
            {
                // Positions are applied only while the seek bar reference is held. They use the
                // same units as the progress, whose maximum updateSeekBar sets from the service's
                // duration.
                if (owner.seekBar != null)
                {
                    int position = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime(
                        TimeFormatter.format(position)
                    );
                }
            }
            else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track placeholder. A real text is blanked
                // when the service is Stopped and the title shows something other than the
                // placeholder. For example, text "X" with a Stopped service and title "Y" gives an
                // empty title, but with the title at no_track it gives "X".
                if ((text == null) || (text.length() == 0))
                {
                    text = owner.getString(R.string.no_track);
                }
                else if (owner.audioService != null)
                {
                    if (owner.audioService.getState() == PlaybackState.Stopped)
                    {
                        if ((owner.statusText != null) &&
                            !owner.statusText.equals(owner.getString(R.string.no_track)) )
                        {
                            text = "";
                        }
                    }
                }
                owner.setTrackTitle(text);
            }
            else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action))
            {
                String text = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
                // A null message leaves the title unchanged.
                if (text != null)
                {
                    owner.setTrackTitle(text);
                }
            }
            
        }
    }
    
}
