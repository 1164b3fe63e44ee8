package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Button listener for the same dialog. Any button, whatever its index, clears the flag.
 */
final class PlayerClearFlagOnClick implements DialogInterface.OnClickListener {
    final Audio83069     activity;

    PlayerClearFlagOnClick( Audio83069 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which ) {
        // The button index (which) is ignored, so every button resets the flag.
        activity.showingTrackInfo = false;
    }
}
