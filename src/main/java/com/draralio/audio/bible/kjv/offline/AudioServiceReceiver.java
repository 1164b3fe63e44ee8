/*
 * Turns AudioService broadcasts into updates of the Audio83074 screen, but only while the
 * activity's playlist is the one the service plays; every broadcast is ignored otherwise.
 * STATE_CHANGED sets the buttons, seek bar, time text, blink timer and title for the new state and
 * then redraws the list. POSITION_CHANGED moves the seek bar, NOW_PLAYING_TEXT_CHANGED and ERROR
 * set the title, and TRACK_CHANGED is ignored. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver {
  final Audio83074 activity;

  public AudioServiceReceiver(Audio83074 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    final Audio83074 theAudioActivity = activity;
    if (theAudioActivity.isPlaylistActive()) {
      if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
        final String playerStateStr = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
        intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
        // valueOf throws when the STATE extra is missing or names no PlaybackState.
        final PlaybackState playbackState = PlaybackState.valueOf(playerStateStr);
        switch (playbackState) {
          // Preparing shows pause, stops blinking with the time made visible and resets progress
          // to 0:00 before playback starts.
          case Preparing:
            if (theAudioActivity.audioService != null) {
              theAudioActivity.setTrackTitle(theAudioActivity.audioService.getNowPlayingText());
            }
            theAudioActivity.updatePlayPauseButtons(true);
            if (theAudioActivity.blinkTimer != null) {
              if (theAudioActivity.currentTimeView != null) {
                theAudioActivity.blinkTimer.stop();
                theAudioActivity.currentTimeView.setVisibility(View.VISIBLE);
              }
            }
            if (theAudioActivity.seekBar != null) {
              theAudioActivity.seekBar.setProgress(0);
            }
            theAudioActivity.setCurrentTime("0:00");
            break;
          case Playing:
            // Playing refreshes the whole seek bar, which also starts the one-second progress
            // updates.
            theAudioActivity.refreshSeekBar();
            theAudioActivity.updatePlayPauseButtons(true);
            if (theAudioActivity.blinkTimer != null) {
              if (theAudioActivity.currentTimeView != null) {
                theAudioActivity.blinkTimer.stop();
                theAudioActivity.currentTimeView.setVisibility(View.VISIBLE);
              }
            }
            break;
          case Paused:
            theAudioActivity.updatePlayPauseButtons(false);
            if (theAudioActivity.blinkTimer != null) {
              // Paused starts the blink timer and leaves the time as it was.
              theAudioActivity.blinkTimer.start();
            }
            break;
          case Stopped:
            // Stopped looks the seek bar up again because onStop may have dropped it.
            if (theAudioActivity.seekBar == null) {
              theAudioActivity.seekBar = (SeekBar) theAudioActivity
                .findViewById(R.id.seekbar);
            }
            if (theAudioActivity.seekBar != null) {
              theAudioActivity.seekBar.setProgress(0);
            }
            theAudioActivity.setCurrentTime("0:00");
            theAudioActivity.updatePlayPauseButtons(false);
            if (theAudioActivity.blinkTimer != null) {
              if (theAudioActivity.currentTimeView != null) {
                theAudioActivity.blinkTimer.stop();
                theAudioActivity.currentTimeView.setVisibility(View.VISIBLE);
              }
            }
            // A stopped player clears the title unless it already shows the no_track text.
            if (theAudioActivity.statusText != null
              && !theAudioActivity.statusText.equals(theAudioActivity
                .getString(R.string.no_track))) {
              theAudioActivity.setTrackTitle("");
            }
            break;
          default:
            break;
        }
        // Rows are redrawn after each state change.
        BaseAdapter listAdapter = (BaseAdapter) theAudioActivity.getListAdapter();
        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
      } else {
        if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
          // Positions are applied only while the seek bar is cached; the value, 0 when the extra
          // is missing, goes to both the bar and the time text.
          if (theAudioActivity.seekBar != null) {
            final int currentTime = intent.getIntExtra(
              "com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
            theAudioActivity.seekBar.setProgress(currentTime);
            final String timeString = TimeFormatter.format(currentTime);
            theAudioActivity.setCurrentTime(timeString);
          }
        } else {
          if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra(
              "com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
            // Empty text becomes no_track. Non-empty text arriving while the service is stopped
            // becomes an empty title unless the title is already no_track; otherwise it is shown
            // as sent.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
              nowPlayingText = theAudioActivity.getString(R.string.no_track);
            } else {
              if (theAudioActivity.audioService != null
                && theAudioActivity.audioService.getState() == PlaybackState.Stopped) {
                if (theAudioActivity.statusText != null
                  && !theAudioActivity.statusText.equals(theAudioActivity
                    .getString(R.string.no_track))) {
                  nowPlayingText = "";
                }
              }
            }
            theAudioActivity.setTrackTitle(nowPlayingText);
          } else {
            if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {
              // Track changes need no handling here.
            } else {
              if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra(
                  "com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
                // An error without a message leaves the title unchanged.
                if (errorMessage != null) {
                  theAudioActivity.setTrackTitle(errorMessage);
                }
              }
            }
          }
        }
      }
    }
  }
}
