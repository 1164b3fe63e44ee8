/*
 * Runnable that, when run, removes dialog 3 and shows a long error toast, leaving every track-info
 * field and the load task untouched.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure without opening dialog 2.
 */
final class Audio83073TrackInfoErrorToast implements Runnable {
    final Audio83073 activity;

    Audio83073TrackInfoErrorToast(Audio83073 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Removing rather than dismissing drops the dialog instance, so the next showDialog(3)
        // builds it again.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
