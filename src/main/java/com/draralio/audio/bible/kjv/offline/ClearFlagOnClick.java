/*
 * Resets showingTrackInfo on any dialog button click; the which argument is ignored, so every
 * button has the same effect.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class ClearFlagOnClick implements DialogInterface.OnClickListener {
    final Audio83070     activity;

    ClearFlagOnClick( Audio83070 activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which ) {
        activity.showingTrackInfo = false;
    }
}
