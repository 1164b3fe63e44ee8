/*
 * Clears the activity's showingTrackInfo flag whenever a button of the dialog it is attached to is
 * clicked, whichever button it was.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class ServiceDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    ServiceDialogClickListener(Audio83053 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }

    final Audio83053 activity;
}
