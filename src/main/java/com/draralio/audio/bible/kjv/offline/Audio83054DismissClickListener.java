/*
 * Covers the other way out of the track-info dialog, a button press, so that it leaves
 * showingTrackInfo false just as cancelling does.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Any button of the track-info dialog clears showingTrackInfo.
 */
final class Audio83054DismissClickListener implements DialogInterface.OnClickListener
{
    final Audio83054 activity;

    Audio83054DismissClickListener(Audio83054 activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }
}
