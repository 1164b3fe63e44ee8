/*
 * Clears the Audio83051 activity's showingTrackInfo flag when the dialog this listener is attached
 * to gets cancelled.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83051DialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio83051 audio;

    Audio83051DialogCancelListener(Audio83051 audio)
    {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
