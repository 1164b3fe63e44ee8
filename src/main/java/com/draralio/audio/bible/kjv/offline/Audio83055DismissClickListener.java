/*
 * Handles leaving the track-info dialog by a button, so that together with the cancel listener
 * every way out leaves showingTrackInfo false.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Any button of the track-info dialog clears showingTrackInfo.
 */
final class Audio83055DismissClickListener implements DialogInterface.OnClickListener
{
    final Audio83055 activity;

    Audio83055DismissClickListener(Audio83055 activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }
}
