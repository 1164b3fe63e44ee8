/*
 * Mirrors the audio service's playback broadcasts onto the Audio83069 screen: play and pause
 * buttons, seek bar, elapsed time and track title. It acts only while the activity's playlist is
 * the same playlist the service holds, so broadcasts about another playlist leave the screen
 * untouched. After a state change it also notifies the list adapter so the rows redraw. Audio83069
 * registers it in onStart and unregisters it in onStop. It reads and writes the activity's
 * package-visible fields (seekBar, progressTimer, currentTimeView, statusText) directly.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

public class Audio83069$AudioServiceReceiver
        extends BroadcastReceiver {

    /**
     * Activity whose views and fields this receiver updates; set once by the constructor.
     */
    final Audio83069 activity;

    public Audio83069$AudioServiceReceiver(Audio83069 activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context,
                          Intent intent) {
        String action = intent.getAction();

        // Every broadcast is dropped unless isPlayingPlaylist holds, that is, unless a service is
        // bound and its playlist matches the activity's.
        if (activity.isPlayingPlaylist()) {
            if ("com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must hold the exact name of a PlaybackState constant. Enum
                // valueOf throws IllegalArgumentException for any other name and
                // NullPointerException when the extra is missing.
                String extraState = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.STATE");
                intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE", 0);

                switch (PlaybackState.valueOf(extraState)) {
                    // Paused is the only state handled here that starts progressTimer; Preparing,
                    // Playing and Stopped stop it. Each stop happens only when currentTimeView is
                    // already cached, and the time view is then forced visible.
                    case Preparing:
                        final AudioService audioService = activity.audioService;

                        if (audioService != null) {
                            activity.setTrackTitle(audioService.getNowPlayingText());
                        }

                        // The true argument shows pause only together with isPlayingPlaylist,
                        // which the check above has already established.
                        activity.updatePlayPauseButtons(true);

                        if (activity.progressTimer != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressTimer.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        // A track being prepared starts from the beginning, so the seek bar and
                        // the elapsed time both go back to zero.
                        activity.setCurrentTime("0:00");
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                        break;

                    case Playing:
                        // updatePlaybackUi reloads the duration, position, times and seek listener
                        // from the service and sets the buttons from the service's isPlaying. The
                        // call after it then shows the pause button regardless.
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);

                        if (activity.progressTimer != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressTimer.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    case Stopped:
                        // Unlike the other states, Stopped looks the seek bar up again when the
                        // cached field is null, so the reset to zero still reaches the view.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTime("0:00");

                        activity.updatePlayPauseButtons(false);

                        if (activity.progressTimer != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressTimer.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (activity.statusText != null) {
                            // The title is blanked after a stop unless it currently shows the
                            // no_track string, so a "no track" message stays on screen.
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                        }
                        break;
                }

                // Runs for every state, including states with no case above. The adapter is null
                // until updateList has run, and in that case nothing is redrawn.
                ListAdapter listAdapter = activity.getListAdapter();
                BaseAdapter listViewAdapter = null;

                if (listAdapter != null) {
                    listViewAdapter = (BaseAdapter) listAdapter;
                }

                if (listViewAdapter != null) {
                    listViewAdapter.notifyDataSetChanged();
                }
            } else if ("com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while seekBar is null; this branch does not look
                // the view up again.
                if (activity.seekBar != null) {
                    // The SEQUENTIAL position defaults to 0 when the extra is missing. One value
                    // drives both the seek bar and the formatted elapsed time, so both follow the
                    // unit the service sends.
                    final int position = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String extraNowPlayingText = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT");

                // A missing or empty text is replaced by the no_track string.
                if (extraNowPlayingText == null || extraNowPlayingText.length() == 0) {
                    extraNowPlayingText = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        final PlaybackState state = activity.audioService.getState();

                        // While the service is stopped, a new non-empty text is blanked if the
                        // current title is anything other than no_track. When statusText is null
                        // or equals no_track, the new text is shown.
                        if (state == PlaybackState.Stopped) {
                            if (activity.statusText != null) {
                                if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                    extraNowPlayingText = "";
                                }
                            }
                        }
                    }
                }
                activity.setTrackTitle(extraNowPlayingText);
            } else if ("com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.draralio.audio.bible.kjv.offline.broadcast.ERROR".equals(action)) {
                // The service's error message replaces the title. A broadcast without a message
                // leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
