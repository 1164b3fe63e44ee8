/*
 * Cancel handler for the Audio83066 track-info progress dialog; when a metadata loader is running
 * it is cancelled, the pending item and loader are cleared, and the progress dialog is removed,
 * while with no loader nothing happens.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83066CancelTrackTaskListener implements DialogInterface.OnCancelListener {
    final Audio83066 owner;

    Audio83066CancelTrackTaskListener(Audio83066 owner) {
        this.owner = owner;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.owner.trackInfoLoader != null) {
            // cancel(true) allows the loader's background work to be interrupted, not only
            // skipped.
            this.owner.trackInfoLoader.cancel(true);
            this.owner.gettingTrackInfoItem = null;
            this.owner.trackInfoLoader = null;
            this.owner.removeDialog(Audio83066.DIALOG_TRACK_INFO_PROGRESS);
        }
    }
}
