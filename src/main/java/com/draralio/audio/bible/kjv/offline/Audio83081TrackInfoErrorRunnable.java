/*
 * Ends a failed track-info lookup: when run, it removes the getting-track-info progress dialog and
 * shows a long toast with the unable-to-get-track-info message.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83081TrackInfoErrorRunnable implements Runnable {
    final Audio83081 activity;

    Audio83081TrackInfoErrorRunnable(Audio83081 activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(Audio83081.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
