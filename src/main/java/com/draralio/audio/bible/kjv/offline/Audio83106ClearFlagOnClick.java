package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click; the button index is ignored.
 */
final class Audio83106ClearFlagOnClick implements android.content.DialogInterface.OnClickListener {
    final Audio83106 activity;

    Audio83106ClearFlagOnClick(Audio83106 audio83106) {
        activity = audio83106;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }
}
