/*
 * Clears Audio83079's showingTrackInfo flag on any button of the dialog it is attached to; the
 * button index is ignored.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class StreamDismissFlagClickListener
    implements android.content.DialogInterface.OnClickListener
{

    StreamDismissFlagClickListener(Audio83079 activity)
    {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }

    final Audio83079 audio;
}
