package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/** Handles dismissal of the track info dialog. */
final class ClearFlagOnClick2 implements DialogInterface.OnClickListener {
    /**
     * Button clicks clear the same flag as cancel.
     */
    ClearFlagOnClick2(final Audio83084 outerInstance) {
        owner = outerInstance;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int id) {
        // The button id is ignored; every button closes the info.
        owner.showingTrackInfo = false;
    }

    private final Audio83084 owner;
}
