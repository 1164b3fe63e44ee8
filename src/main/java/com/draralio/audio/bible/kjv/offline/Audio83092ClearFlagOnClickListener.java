/*
 * Sets Audio83092's showingTrackInfo to false on a click of the dialog it is attached to,
 * whichever button was pressed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83092ClearFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio83092 audio;

    Audio83092ClearFlagOnClickListener(Audio83092 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface inDialog, int which) {
        audio.showingTrackInfo = false;
    }
}
