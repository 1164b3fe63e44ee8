/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked, whatever the which
 * value, just as the cancel listener does on cancel.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83091DismissClickListener implements DialogInterface.OnClickListener {
    final Audio83091 audio;

    Audio83091DismissClickListener(Audio83091 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
