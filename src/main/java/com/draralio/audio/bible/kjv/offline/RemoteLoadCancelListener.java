/*
 * Cancel callback for the loading dialog with id 3 that stops the pending track info task on the
 * Audio83110 host and clears its pending item.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class RemoteLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio83110 audio;

    RemoteLoadCancelListener(final Audio83110 audio) {
        this.audio = audio;
    }

    // Cancel track info loading task
    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Once the task reference has been cleared, a repeated cancel does nothing.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.pendingTrackInfoItem = null;
            audio.trackInfoTask = null;
            // Id 3 is the same loading dialog that the track info callback and runnable remove
            // when loading ends.
            audio.removeDialog(3);
        }
    }
}
