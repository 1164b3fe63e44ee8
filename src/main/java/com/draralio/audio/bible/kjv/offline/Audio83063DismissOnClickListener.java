/*
 * Clears the owner's showingTrackInfo flag when any button of its dialog is clicked; the which
 * argument is ignored, so every button acts alike.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83063DismissOnClickListener
    implements DialogInterface.OnClickListener
{

    Audio83063DismissOnClickListener(Audio83063 activity)
    {
        owner = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        owner.showingTrackInfo = false;
    }

    final Audio83063 owner;
}
