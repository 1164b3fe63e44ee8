package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

/** Reports that the track info could not be loaded. */
final class UnableToGetInfoRunnable implements Runnable {
    /**
     * Toast needs a thread with a Looper, so run this on the UI thread.
     */
    UnableToGetInfoRunnable(final Audio83084 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        // The progress dialog is removed even when no info is shown.
        owner.removeDialog(3);        // Remove progress dialog
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio83084 owner;
}
