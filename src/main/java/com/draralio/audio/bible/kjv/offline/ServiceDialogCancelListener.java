/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, e.g.
 * by the back key.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class ServiceDialogCancelListener
    implements DialogInterface.OnCancelListener
{

    ServiceDialogCancelListener(Audio83053 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    final Audio83053 activity;
}
