/*
 * Clears showingTrackInfo on the Audio83052 activity when the dialog this listener watches is
 * cancelled, for example by the back key.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83052DialogCancelListener
    implements DialogInterface.OnCancelListener
{

    Audio83052DialogCancelListener(Audio83052 activity1)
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
