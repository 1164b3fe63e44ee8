/*
 * When the track info dialog is cancelled, clears the owning Audio83084's showingTrackInfo flag so
 * the dialog no longer counts as shown.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/** Clears the track info flag on cancel. */
final class Audio83084ClearFlagOnCancel implements DialogInterface.OnCancelListener {
    Audio83084ClearFlagOnCancel(final Audio83084 outerInstance) {
        owner = outerInstance;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }

    private final Audio83084 owner;
}
