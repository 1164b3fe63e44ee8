/*
 * Closes dialog 3 on an Audio83085 activity and shows a long unable_to_get_track_info toast,
 * packaged as a Runnable.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83085TrackInfoErrorRunnable implements Runnable {
    private final Audio83085 audio;

    Audio83085TrackInfoErrorRunnable(final Audio83085 audio) {
        this.audio = audio;
    }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
