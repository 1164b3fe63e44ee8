package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on cancel; the click listener handles button presses.
 */
final class DialogCancelListener4
    implements DialogInterface.OnCancelListener
{

    DialogCancelListener4(Audio83052 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    final Audio83052 activity;
}
