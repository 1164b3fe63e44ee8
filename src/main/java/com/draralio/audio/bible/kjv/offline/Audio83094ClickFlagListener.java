/*
 * Dialog click listener that ends the track info display on the held Audio83094 by clearing its
 * showingTrackInfo flag.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.DialogInterface;

final class Audio83094ClickFlagListener implements android.content.DialogInterface.OnClickListener {
    /**
     * Set once in the constructor. The click writes straight into this activity's field.
     */
    final Audio83094 audioActivity;

    Audio83094ClickFlagListener(Audio83094 audioActivity) {
        this.audioActivity = audioActivity;
    }

    /**
     * Any button clears showingTrackInfo. The which argument is ignored.
     */
    public final void onClick(DialogInterface dialog, int which) {
        audioActivity.showingTrackInfo = false;
    }
}
