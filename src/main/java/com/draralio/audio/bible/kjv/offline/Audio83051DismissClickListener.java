/*
 * On a dialog button click, clears showingTrackInfo, the flag the track info callbacks set just
 * before they show that dialog.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83051DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{
    final Audio83051 audio;

    Audio83051DismissClickListener(Audio83051 audio)
    {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
