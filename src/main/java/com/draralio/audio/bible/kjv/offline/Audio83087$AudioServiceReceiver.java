/*
 * Turns playback broadcasts from the audio service into updates of the Audio83087 screen: play and
 * pause buttons, the blinking current time, the seek bar, the time text and the track title. The
 * activity registers it in onStart with a filter for these actions and unregisters it in onStop,
 * so onReceive runs on the main thread. It reads and writes the activity's package-level fields
 * (audioService, seekBar, statusText) directly and calls the activity's helpers. Each broadcast is
 * ignored unless the service is playing the activity's own playlist.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for broadcasts from the AudioService
 */
public class Audio83087$AudioServiceReceiver extends BroadcastReceiver {

   final Audio83087 activity;



   /**
    * Keeps the activity it updates; onStart creates one instance each time it registers the
    * receiver.
    */
   public Audio83087$AudioServiceReceiver(Audio83087 activity) {
      super();
      this.activity = activity;
   }



   @Override
   public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();

      // Only pay attention to these intents if this playlist is the one playing:
      if (activity.isPlayingThisPlaylist()) {
         if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
            intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);
            // STATE_CHANGED carries the name of a PlaybackState constant; valueOf throws
            // NullPointerException when the extra is missing and IllegalArgumentException when it
            // names no constant.
            PlaybackState state = PlaybackState.valueOf(stateName);
            switch (state) {
               // Preparing takes the title from the service's now-playing text and shows the pause
               // button at once, while the seek bar and time are zeroed for the new track.
               case Preparing:
                  if (activity.audioService != null) {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }
                  activity.updatePlayPauseButtons(true);
                  activity.stopBlinking();
                  if (activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setCurrentTime("0:00");
                  break;
               case Stopped:
                  // Stopped zeroes the seek bar and time, shows the play button and stops the
                  // blink.
                  activity.resetProgress();
                  activity.updatePlayPauseButtons(false);
                  activity.stopBlinking();
                  // Clear the track title, but keep an error message visible:
                  if (activity.statusText != null) {
                     // By the code, the title is cleared unless it currently reads the no_track
                     // string; a null statusText leaves the title untouched.
                     if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                     }
                  }
                  break;
               case Playing:
                  // Playing re-reads duration and position through refreshSeekBar, which also
                  // restarts the one-second progress ticker.
                  activity.refreshSeekBar();
                  activity.updatePlayPauseButtons(true);
                  activity.stopBlinking();
                  break;
               case Paused:
                  // Paused shows the play button and starts the blink timer on the current time.
                  activity.updatePlayPauseButtons(false);
                  activity.startBlinking();
                  break;
               default:
                  break;
            }

            // Every STATE_CHANGED, whatever the state, also makes the list adapter redraw its
            // rows.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
               // The extra goes unchanged to the seek bar and to TimeFormatter, on the scale
               // refreshSeekBar set from getDuration; a missing extra moves both to 0.
               int seekPosition = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(seekPosition);
               activity.setCurrentTime(TimeFormatter.format(seekPosition));
            }
         }
         else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String rawText = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");
            if ((rawText != null) && (rawText.length() != 0)) {
               // While stopped, keep a status message other than "no track" from being replaced:
               if ((activity.audioService != null) &&
                           (activity.audioService.getState() == PlaybackState.Stopped) &&
                           (activity.statusText != null) &&
                           !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  // Blanking here means setTrackTitle writes an empty string, so statusText
                  // becomes empty as well.
                  rawText = "";
               }
            }
            else {
               // A null or empty extra shows the no_track string, which the Stopped case and the
               // branch above then treat as the text to keep.
               rawText = activity.getString(R.string.no_track);
            }
            // This also saves the text into statusText:
            activity.setTrackTitle(rawText);
         }
         else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
            // A null message leaves the title as it is; otherwise the error text replaces it and
            // becomes statusText.
            String errorMessage = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }
}
