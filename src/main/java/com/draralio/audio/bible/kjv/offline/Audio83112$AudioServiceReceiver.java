/*
 * Mirrors audio service broadcasts onto Audio83112's controls, and acts only while the activity's
 * playlist is the one the service is playing. STATE_CHANGED sets the play/pause buttons, seek bar,
 * time text and position ticker according to the PlaybackState, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title text. It reads and writes the activity's package-visible fields directly. It therefore
 * depends on the activity registering it in onStart and unregistering it in onStop.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio83112$AudioServiceReceiver extends BroadcastReceiver {
  public Audio83112$AudioServiceReceiver(Audio83112 activity) {
    this.activity = activity;
  }

  final Audio83112 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Broadcasts are dropped here, errors included, whenever the service is busy with some other
    // playlist.
    if (!activity.isPlayingPlaylist()) {
      return;
    }

    if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
      String stateText =
          intent.getStringExtra(
            "com.draralio.audio.bible.kjv.offline.extra.STATE");
      intent.getIntExtra(
            "com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE",
            0);
      // valueOf throws on a missing or unknown state string. The switch has no default, so any
      // other state changes nothing except the list redraw below.
      PlaybackState state = PlaybackState.valueOf(stateText);

      switch (state) {
        // Preparing takes the title from the service, shows the pause button and starts the bar
        // and time text at zero.
        case Preparing:
          if (activity.audioService != null) {
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          }

          activity.updatePlayPauseButtons(true);

          // Whenever the ticker is stopped, the current-time view is also set visible.
          if ((activity.positionTicker != null) &&
              (activity.currentTimeView != null)) {
            activity.positionTicker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
          }

          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setCurrentTimeText("0:00");
          break;
        case Stopped:
          // Reset seekbar and song duration label
          if (activity.seekBar == null) {
            // The bar is looked up again because onStop clears the cached reference.
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
          }

          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setCurrentTimeText("0:00");

          activity.updatePlayPauseButtons(false);

          if ((activity.positionTicker != null) &&
              (activity.currentTimeView != null)) {
            activity.positionTicker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
          }
          // The title is cleared only when it currently shows something other than the no_track
          // text.
          if ((activity.statusText != null) &&
              !activity.statusText.equals(activity.getString(R.string.no_track))) {
            activity.setTrackTitle("");
          }
          break;
        case Playing:
          activity.updateSeekBar();

          activity.updatePlayPauseButtons(true);

          if ((activity.positionTicker != null) &&
              (activity.currentTimeView != null)) {
            activity.positionTicker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
          }
          break;
        case Paused:
          activity.updatePlayPauseButtons(false);

          // Paused is the only state that starts the ticker.
          if (activity.positionTicker != null) {
            activity.positionTicker.start();
          }
          break;
      }

      // The list is redrawn after every state change so that its rows reflect the new state.
      BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    } else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
      if (activity.seekBar != null) {
        // The position uses the same units as the seek bar maximum, which updateSeekBar sets from
        // the service's duration.
        int seekPosition =
            intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
        activity.seekBar.setProgress(seekPosition);
        activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
      }
    } else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      String nowPlayingText =
          intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
      // Empty or missing text shows the no_track string. Non-empty text becomes "" when the
      // service is stopped and the title already shows something else, which matches the Stopped
      // case above.
      if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
        nowPlayingText = activity.getString(R.string.no_track);
      } else if (activity.audioService != null) {
        if ((activity.audioService.getState() == PlaybackState.Stopped) &&
            (activity.statusText != null) &&
            !activity.statusText.equals(activity.getString(R.string.no_track))) {
          nowPlayingText = "";
        }
      }

      activity.setTrackTitle(nowPlayingText);
    } else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {
    } else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
      String errorMessage =
          intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
      if (errorMessage != null) {
        activity.setTrackTitle(errorMessage);
      }
    }
  }
}
