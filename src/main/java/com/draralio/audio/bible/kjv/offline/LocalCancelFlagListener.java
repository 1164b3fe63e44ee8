/*
 * Dialog cancel callback that records on its Audio83109 host that the track info dialog is no
 * longer showing.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class LocalCancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio83109 audio;

    LocalCancelFlagListener(final Audio83109 audio) {
        this.audio = audio;
    }

    // Clear the track info flag when cancelled
    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Cancelling a dialog does not fire its button click listener, so the flag must be cleared
        // here as well.
        audio.showingTrackInfo = false;
    }
}
