package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click; the button index is ignored.
 */
final class Audio83106ClearFlagOnClick implements android.content.DialogInterface.OnClickListener {
    final Audio83106 activity;

    Audio83106ClearFlagOnClick(Audio83106 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
