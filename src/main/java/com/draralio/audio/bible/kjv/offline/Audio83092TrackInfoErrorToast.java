/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast. infoTask and
 * pendingTrackItem are left unchanged.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83092TrackInfoErrorToast implements Runnable {
    final Audio83092 audio;

    Audio83092TrackInfoErrorToast(Audio83092 audio) {
        this.audio = audio;
    }

    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
