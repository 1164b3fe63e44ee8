/*
 * Any click on the track info dialog, whatever the button id, clears the owner's showingTrackInfo
 * flag, the same effect as cancelling it.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/** Handles dismissal of the track info dialog. */
final class Audio83084ClearFlagOnClick implements DialogInterface.OnClickListener {
    Audio83084ClearFlagOnClick(final Audio83084 outerInstance) {
        owner = outerInstance;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int id) {
        owner.showingTrackInfo = false;
    }

    private final Audio83084 owner;
}
