/*
 * Closes the track info progress dialog and shows a long toast saying the track info could not be
 * fetched. trackInfoLoader and gettingTrackInfoItem are left unchanged.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83065TrackInfoErrorToast implements Runnable {
    final Audio83065 activity;

    Audio83065TrackInfoErrorToast(Audio83065 activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(Audio83065.DIALOG_TRACK_INFO_PROGRESS);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
