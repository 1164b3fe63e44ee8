package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track-info dialog is cancelled, matching the button path.
 */
final class DismissFlagCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    DismissFlagCancelListener2(Audio83078 audio83078)
    {
        audio = audio83078;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    final Audio83078 audio;
}
