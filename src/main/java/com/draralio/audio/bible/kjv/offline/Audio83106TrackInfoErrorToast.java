package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

/**
 * Closes DIALOG_GETTING_TRACK_INFO and reports failure with a long toast; the info fields stay untouched.
 */
final class Audio83106TrackInfoErrorToast implements Runnable {
    final Audio83106 activity;

    Audio83106TrackInfoErrorToast(Audio83106 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio83106.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
