/*
 * Marks the activity as no longer showing track info when the user cancels the dialog, the same
 * end a button press reaches.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancelling the track-info dialog clears showingTrackInfo.
 */
final class Audio83055DismissCancelListener implements DialogInterface.OnCancelListener
{
    final Audio83055 activity;

    Audio83055DismissCancelListener(Audio83055 activity)
    {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
