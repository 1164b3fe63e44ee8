package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button press; the button index is ignored.
 */
final class DismissFlagClickListener
    implements android.content.DialogInterface.OnClickListener
{

    DismissFlagClickListener(Audio83078 audio83078)
    {
        audio = audio83078;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    final Audio83078 audio;
}
