/*
 * Any button click on the track info dialog, whatever its which value, clears the owner's
 * showingTrackInfo flag.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83085DismissClickListener implements DialogInterface.OnClickListener {
    private final Audio83085 audio;

    Audio83085DismissClickListener(final Audio83085 audio) {
        this.audio = audio;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        audio.showingTrackInfo = false;
    }
}
