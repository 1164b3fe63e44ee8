/*
 * Resets its activity's showingTrackInfo flag on a dialog click, the same way the separate cancel
 * listener does on cancel.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Any dialog button resets showingTrackInfo, because which is ignored.
 */
final class Audio83052DialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    Audio83052DialogClickListener(Audio83052 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The metadata callback sets this flag just before showing dialog 2, so clearing it marks
        // that dialog closed.
        activity.showingTrackInfo = false;
    }

    final Audio83052 activity;
}
