/*
 * Clears the owning activity's showingTrackInfo flag on a dialog button click; the button id is
 * ignored, so every button given this listener does the same.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83090DialogClickListener implements android.content.DialogInterface.OnClickListener { Audio83090DialogClickListener(Audio83090 activity) { this.activity = activity; } final Audio83090 activity;
/**
     * Handle dismiss click
     */
@Override
public final void onClick(DialogInterface dialog, int id) {
        activity.showingTrackInfo = false;
    }
}
