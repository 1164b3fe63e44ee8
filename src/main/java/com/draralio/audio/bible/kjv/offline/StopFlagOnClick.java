/*
 * Clears the owner's infoDialogOpen flag when any dialog button is pressed, whatever its id.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/** Handles dismissal of the track info dialog. */
final class StopFlagOnClick implements DialogInterface.OnClickListener {
    StopFlagOnClick(final Audio83083 outerInstance) {
        owner = outerInstance;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        // The id is ignored, so every button resets it.
        owner.infoDialogOpen = false;
    }

    private final Audio83083 owner;
}
