/*
 * Closes the progress dialog with id 3, then shows a long toast saying track info could not be
 * fetched; no state is kept between runs.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83107TrackInfoErrorToast implements Runnable {
    final Audio83107 activity;

    Audio83107TrackInfoErrorToast(Audio83107 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Dialog 3 is closed first.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
