/*
 * When run, it closes the preparing dialog and shows a long unable_to_get_track_info toast;
 * trackInfoTask and the track-info fields stay unchanged.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83057TrackInfoErrorRunnable implements Runnable {
    final Audio83057 activity;

    Audio83057TrackInfoErrorRunnable(Audio83057 audio83057) {
        activity = audio83057;
    }

    public final void run() {
        activity.removeDialog(Audio83057.DIALOG_PREPARING_TRACK_INFO_TASK);
        // Dialog 3 is removed first in every case.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
