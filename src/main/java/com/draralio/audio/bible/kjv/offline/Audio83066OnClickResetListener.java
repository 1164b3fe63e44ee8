/*
 * Button handler for a dialog on Audio83066 that clears the owner's showingTrackInfo flag
 * whichever button is pressed; the which argument is not looked at.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83066OnClickResetListener implements DialogInterface.OnClickListener {
    final Audio83066 owner;

    Audio83066OnClickResetListener(Audio83066 owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.owner.showingTrackInfo = false;
    }
}
