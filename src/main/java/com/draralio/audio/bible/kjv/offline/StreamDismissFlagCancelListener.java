/*
 * Clears Audio83079's showingTrackInfo flag when a dialog is cancelled, matching what
 * StreamDismissFlagClickListener does on a button press.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class StreamDismissFlagCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    StreamDismissFlagCancelListener(Audio83079 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }

    final Audio83079 audio;
}
