/*
 * Closes the loading dialog and shows a long toast saying the track info could not be fetched; the
 * pending task and track fields are left as they are.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class PostNoTrackRunnable implements Runnable {

    final Audio83097 activity;

    PostNoTrackRunnable(Audio83097 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio83097.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
