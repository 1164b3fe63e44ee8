package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

// Anonymous: Runnable for Audio83067
final class Audio83067TrackInfoErrorRunnable
        implements Runnable {

    final Audio83067 audio;


    Audio83067TrackInfoErrorRunnable(
            final Audio83067 activity) {

        audio = activity;

    }  // Audio83067TrackInfoErrorRunnable


    /**
     * Failure path of the info lookup. Closes the progress dialog without showing dialog 2.
     */
    @Override
    public final void run() {

        audio.removeDialog
                (3);  // Dismiss progress dialog

        // Signal operation failure to user
        Toast.makeText(
                audio,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();

    }  // run

}  // Audio83067TrackInfoErrorRunnable
