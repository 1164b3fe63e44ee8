/*
 * Dismisses and discards dialog 3, then shows a long toast saying the track info could not be
 * read.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83074TrackInfoErrorRunnable implements Runnable {
    final Audio83074 activity;

    Audio83074TrackInfoErrorRunnable(Audio83074 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }
}
