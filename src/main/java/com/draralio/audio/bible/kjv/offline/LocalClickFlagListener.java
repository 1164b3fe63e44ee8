/*
 * Dialog button callback that records on its Audio83109 host that the track info dialog has been
 * dismissed.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class LocalClickFlagListener implements DialogInterface.OnClickListener {
    final Audio83109 audio;

    LocalClickFlagListener(final Audio83109 audio) {
        this.audio = audio;
    }

    // Clear the track info flag when clicked
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The button index in which is not checked, so any button clears the flag.
        audio.showingTrackInfo = false;
    }
}
