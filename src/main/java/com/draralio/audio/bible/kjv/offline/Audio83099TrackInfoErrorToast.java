package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

/** Removes the pending dialog and shows a track info error toast. */
final class Audio83099TrackInfoErrorToast implements Runnable {

    final Audio83099 audio;

    Audio83099TrackInfoErrorToast(Audio83099 activity) {
        this.audio = activity;
    }

    @Override
    public void run() {
        // Dialog 3 is closed so it does not stay open after the lookup fails.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
