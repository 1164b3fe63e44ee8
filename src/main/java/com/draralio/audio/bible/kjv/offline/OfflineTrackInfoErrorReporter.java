package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class OfflineTrackInfoErrorReporter implements Runnable {
    OfflineTrackInfoErrorReporter(Audio83082 activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(Audio83082.INFO_PROGRESS);
        // Drops dialog 3 and shows a long toast instead of the info dialog.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio83082 activity;
}
