/*
 * Clears the flag that the track-info callbacks set to true just before showDialog(2), when the
 * user cancels the dialog.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Cancelling the track-info dialog clears showingTrackInfo.
 */
final class Audio83054DismissCancelListener implements DialogInterface.OnCancelListener
{
    final Audio83054 activity;

    Audio83054DismissCancelListener(Audio83054 activity)
    {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
