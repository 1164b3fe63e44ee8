/*
 * Cancel handler for Audio83080: when a track-info task is pending it stops that task, clears its
 * state and removes dialog 3.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83080LoadCancelListener implements DialogInterface.OnCancelListener {
    private final Audio83080 audio;

    Audio83080LoadCancelListener(Audio83080 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no pending task the cancel does nothing, so repeated cancels are ignored.
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoItem = null;
            this.audio.trackInfoTask = null;
            // progress dialog
            this.audio.removeDialog(3);
        }
    }
}
