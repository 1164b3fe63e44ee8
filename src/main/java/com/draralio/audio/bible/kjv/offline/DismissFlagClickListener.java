/*
 * Dialog click handler for Audio83078 that clears the showingTrackInfo flag; the button index is
 * ignored, so every button has the same effect.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class DismissFlagClickListener
    implements android.content.DialogInterface.OnClickListener
{

    DismissFlagClickListener(Audio83078 activity)
    {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }

    final Audio83078 audio;
}
