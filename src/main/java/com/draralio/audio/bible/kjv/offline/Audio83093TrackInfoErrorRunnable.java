/*
 * Removes Audio83093's dialog 3 and shows the unable_to_get_track_info message as a long toast.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83093TrackInfoErrorRunnable implements Runnable {
    final Audio83093 audio;

    Audio83093TrackInfoErrorRunnable(Audio83093 audio) {
        this.audio = audio;
    }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
