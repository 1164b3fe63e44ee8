/*
 * Makes the current time view blink by flipping its visibility on each run, with the owner's
 * stateChangedFlag holding the phase between runs.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83085BlinkRunnable implements Runnable {
    private final Audio83085 audio;

    Audio83085BlinkRunnable(final Audio83085 audio) {
        this.audio = audio;
    }

    // Toggles the time view on each run so it blinks.
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.stateChangedFlag) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the view exists, so the phase is kept while there is no
            // view.
            audio.stateChangedFlag = !audio.stateChangedFlag;
        }
    }
}
