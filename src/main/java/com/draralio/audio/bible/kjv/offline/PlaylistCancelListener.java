/*
 * Cancel handler for Audio83079: when a track-info task is pending it interrupts it, clears the
 * pending item and task, and removes dialog 3.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class PlaylistCancelListener implements DialogInterface.OnCancelListener {
    private final Audio83079 audio;

    PlaylistCancelListener(Audio83079 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no pending task nothing is touched.
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.pendingTrackInfoItem = null;
            this.audio.trackInfoTask = null;
            // progress dialog
            this.audio.removeDialog(3);
        }
    }
}
