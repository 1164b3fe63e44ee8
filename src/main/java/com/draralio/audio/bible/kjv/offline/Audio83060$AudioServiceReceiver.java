/*
 * Turns the audio service's broadcasts into Audio83060 UI updates. Every action is handled only
 * while canSeek() holds, so nothing changes while the service plays another playlist. State
 * changes drive the seek bar, play/pause buttons, blink timer and list, and position changes move
 * the bar. Now-playing text and error broadcasts set the title. The receiver reads and writes the
 * activity's package-private fields directly.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Receives audio service broadcasts */
public class Audio83060$AudioServiceReceiver extends BroadcastReceiver {
    final Audio83060 activity;

    /**
     * Constructor
     */
    public Audio83060$AudioServiceReceiver(Audio83060 audio) {
        super();
        activity = audio;
    }

/** Handle the broadcast */
@Override
public void onReceive(Context context, Intent intent) {
  String action = intent.getAction();

  if (activity.canSeek()) {
    if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
      // Update state
      String stateString = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
      intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
      // Enum.valueOf throws IllegalArgumentException when the STATE extra is not a constant name,
      // and NullPointerException when the extra is missing.
      PlaybackState state = PlaybackState.valueOf(stateString);
      switch (state) {
        case Playing:
          activity.refreshSeekBar();
          activity.updatePlayPauseButtons(true);
          // Leaving Paused stops the blink timer and forces the current-time label back to
          // VISIBLE.
          if ((activity.cacheTimer != null) && (activity.timeCurrent != null)) {
            activity.cacheTimer.stop();
            activity.timeCurrent.setVisibility(View.VISIBLE);
          }
        break;

        case Paused:
          activity.updatePlayPauseButtons(false);
          if (activity.cacheTimer != null) {
            // Only Paused starts the repeating timer; the Playing, Stopped and Preparing branches
            // stop it.
            activity.cacheTimer.start();
          }
        break;

        case Stopped:
          // The seek bar is looked up again here because onStop drops the activity's cached
          // reference.
          if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
          }
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setCurrentTime("0:00");
          activity.updatePlayPauseButtons(false);
          if ((activity.cacheTimer != null) && (activity.timeCurrent != null)) {
            activity.cacheTimer.stop();
            activity.timeCurrent.setVisibility(View.VISIBLE);
          }
          // The title is cleared only when it shows some text other than the no-track string; a
          // null title or the no-track text is left as it is.
          if ((activity.statusText == null) ||
              activity.statusText.equals(activity.getString(R.string.no_track))) {
          } else {
            activity.setTrackTitle("");
          }
        break;

        case Preparing:
          if (activity.audioService != null) {
            // Preparing shows the service's now-playing text and the pause button before audio
            // starts, and rewinds the bar and label to zero.
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          }
          activity.updatePlayPauseButtons(true);
          if ((activity.cacheTimer != null) && (activity.timeCurrent != null)) {
            activity.cacheTimer.stop();
            activity.timeCurrent.setVisibility(View.VISIBLE);
          }
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setCurrentTime("0:00");
        break;

        default:
        break;
      }

      // Every state change redraws the list so the rows can reflect the new playback state.
      BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    } else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
      if (activity.seekBar != null) {
        int seekPosition = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
        activity.seekBar.setProgress(seekPosition);
        activity.setCurrentTime(TimeFormatter.format(seekPosition));
      }
    } else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      String nowPlayingText = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
      // Empty text becomes the no-track string. Non-empty text is blanked while the service is
      // stopped, unless the current title is null or already the no-track string, in which case
      // the new text is kept.
      if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
        nowPlayingText = activity.getString(R.string.no_track);
      } else if ((activity.audioService != null) &&
                 (activity.audioService.getState() == PlaybackState.Stopped)) {
        if ((activity.statusText != null) &&
            !activity.statusText.equals(activity.getString(R.string.no_track))) {
          nowPlayingText = "";
        }
      }
      activity.setTrackTitle(nowPlayingText);
    } else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {
      // Nothing to update
    } else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
      String errorMessage = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
      if (errorMessage != null) {
        activity.setTrackTitle(errorMessage);
      }
    }
  }
}

}
