/*
 * When the track info progress dialog is cancelled, stops any running info loader with
 * cancel(true), clears the loader and pending item, and removes the dialog; with no loader it does
 * nothing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class CancelTrackTaskListener implements DialogInterface.OnCancelListener {
    final Audio83065 owner;

    CancelTrackTaskListener(Audio83065 owner) {
        this.owner = owner;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (this.owner.trackInfoLoader != null) {
            this.owner.trackInfoLoader.cancel(true);
            this.owner.gettingTrackInfoItem = null;
            this.owner.trackInfoLoader = null;
            this.owner.removeDialog(Audio83065.DIALOG_TRACK_INFO_PROGRESS);
        }
    }
}
