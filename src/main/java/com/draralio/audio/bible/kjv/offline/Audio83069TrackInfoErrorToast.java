package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

/** Removes the progress dialog and says that no track info could be had. */
final class Audio83069TrackInfoErrorToast implements Runnable {
    final Audio83069 activity;

    Audio83069TrackInfoErrorToast(Audio83069 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
