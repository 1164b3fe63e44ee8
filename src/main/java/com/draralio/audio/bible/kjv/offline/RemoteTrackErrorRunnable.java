package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class RemoteTrackErrorRunnable implements Runnable {
    final Audio83110 audio;

    RemoteTrackErrorRunnable(final Audio83110 audio) {
        this.audio = audio;
    }

    // Show error toast if track info fails to load
    @Override
    public final void run() {
        // Removes dialog 3, then shows a long toast.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
