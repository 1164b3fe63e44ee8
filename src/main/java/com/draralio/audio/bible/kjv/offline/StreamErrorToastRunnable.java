/*
 * Removes dialog id 3 from Audio83059, then shows the unable_to_get_track_info message as a long
 * toast.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class StreamErrorToastRunnable implements Runnable {
    final Audio83059 activity;


    StreamErrorToastRunnable(Audio83059 activity) {
        this.activity = activity;
    }


    public void run() {

        activity.removeDialog(3);


        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
