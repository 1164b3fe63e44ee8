/*
 * Dialog button listener that clears the activity's showingTrackInfo flag, whichever button id it
 * receives.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83095DismissClickListener implements android.content.DialogInterface.OnClickListener { Audio83095DismissClickListener(Audio83095 activity) { this.activity = activity; } final Audio83095 activity;
/**
     * Handle dismiss click
     */
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.showingTrackInfo = false;
}
}
