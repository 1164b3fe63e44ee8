/*
 * Closes progress dialog 3 and shows a long toast saying the track info could not be fetched.
 * Unlike the success paths, it leaves syncTask and pendingTrackItem unchanged.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83064TrackInfoErrorToast implements Runnable {
    final Audio83064 activity;

    Audio83064TrackInfoErrorToast(Audio83064 audio83064) {
        this.activity = audio83064;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
