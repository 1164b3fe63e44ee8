/*
 * Removes the progress dialog and shows a long toast saying the track info could not be read; the
 * activity's task and pending item are left as they are.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83071TrackInfoErrorToast implements Runnable {
    final Audio83071     activity;

    Audio83071TrackInfoErrorToast( Audio83071 activity ) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog( Audio83071.PROGRESS_DIALOG );
        Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }
}
