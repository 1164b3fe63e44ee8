/*
 * Clears the owner's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, so the activity stops treating it as shown.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83063DismissOnCancelListener
    implements DialogInterface.OnCancelListener
{

    Audio83063DismissOnCancelListener(Audio83063 activity)
    {
        owner = activity;
    }

    public final void onCancel(DialogInterface dialog)
    {
        owner.showingTrackInfo = false;
    }

    final Audio83063 owner;
}
