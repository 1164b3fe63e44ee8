/*
 * Clears the activity's showingTrackInfo flag when a dialog it is attached to is cancelled, so
 * track info no longer counts as shown.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83078DismissFlagCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    Audio83078DismissFlagCancelListener(Audio83078 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }

    final Audio83078 audio;
}
