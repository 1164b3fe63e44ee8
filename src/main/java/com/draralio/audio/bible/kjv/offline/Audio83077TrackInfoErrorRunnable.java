/*
 * Removes dialog 3 and shows a long toast that track info could not be got; the task and pending
 * item fields are not touched.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83077TrackInfoErrorRunnable implements Runnable {
    final Audio83077 activity;

    Audio83077TrackInfoErrorRunnable(Audio83077 activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
