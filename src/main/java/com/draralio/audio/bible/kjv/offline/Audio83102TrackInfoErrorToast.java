package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

/**
 * Closes dialog 3 and says the track info could not be had.
 */
final class Audio83102TrackInfoErrorToast implements Runnable {

    final Audio83102 activity;

    Audio83102TrackInfoErrorToast(Audio83102 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
