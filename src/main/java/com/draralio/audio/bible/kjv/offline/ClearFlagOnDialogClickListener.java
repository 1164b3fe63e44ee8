/*
 * Sets Audio83093's showingTrackInfo to false on any click of the dialog it is attached to; which
 * is ignored.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class ClearFlagOnDialogClickListener implements DialogInterface.OnClickListener {
    final Audio83093 audio;

    ClearFlagOnDialogClickListener(Audio83093 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
