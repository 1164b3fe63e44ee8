/*
 * Turns seek bar drags into seeks. Only changes made by the user while a service exists count. The
 * service seeks only when the activity is playing this playlist, while the time text follows the
 * thumb either way.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.SeekBar;

final class Audio83057SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83057 activity;

    Audio83057SeekBarChangeListener(Audio83057 audio83057) {
        activity = audio83057;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
