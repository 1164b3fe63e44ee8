/*
 * Removes Audio83058's DIALOG_TRACK_INFO_PROGRESS dialog first, then shows the
 * unable_to_get_track_info string as a long toast.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class TrackErrorToastRunnable implements Runnable {
    final Audio83058 activity;


    TrackErrorToastRunnable(Audio83058 activity) {
        this.activity = activity;
    }


    @Override
    public void run() {

        activity.removeDialog(Audio83058.DIALOG_TRACK_INFO_PROGRESS);


        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
