package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class OnlineTrackInfoErrorReporter implements Runnable {
    OnlineTrackInfoErrorReporter(Audio83083 activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(Audio83083.DIALOG_PREPARE_TRACK_INFO);
        // Drops dialog 3 and shows a long toast instead of the info dialog.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio83083 activity;
}
