/*
 * Dialog button handler that clears showingTrackInfo, the flag the metadata callbacks set just
 * before showing the track info dialog.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83089ResetFlagOnClickListener implements android.content.DialogInterface.OnClickListener { Audio83089ResetFlagOnClickListener(Audio83089 activity) { this.activity = activity; } final Audio83089 activity;
/**
     * Handle dismiss click
     */
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.showingTrackInfo = false;
}
}
