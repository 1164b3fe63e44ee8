/*
 * Sets Audio83093's showingTrackInfo to false when the dialog it listens to is cancelled, for
 * example with the back key.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio83093 audio;

    ClearFlagOnCancelListener(Audio83093 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
