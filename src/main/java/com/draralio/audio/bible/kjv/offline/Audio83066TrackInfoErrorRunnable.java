/*
 * Failure path for track info loading: it removes the progress dialog, which also discards its
 * cached instance, and shows a long error toast.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.Toast;

final class Audio83066TrackInfoErrorRunnable implements Runnable {
    final Audio83066 owner;

    Audio83066TrackInfoErrorRunnable(Audio83066 owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.removeDialog(Audio83066.DIALOG_TRACK_INFO_PROGRESS);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
