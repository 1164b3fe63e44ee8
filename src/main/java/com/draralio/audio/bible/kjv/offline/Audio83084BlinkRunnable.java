/*
 * Each run flips the owner's current time view between visible and invisible, using the owner's
 * stateChangedFlag as the phase, so calling it repeatedly makes the view blink.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/** Toggles the visibility of the current time view. */
final class Audio83084BlinkRunnable implements Runnable {
    Audio83084BlinkRunnable(final Audio83084 outerInstance) {
        owner = outerInstance;
    }

    @Override
    public final void run() {
        if (owner.currentTimeView != null) {
            if (owner.stateChangedFlag) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // The flag flips after the visibility is set, so the next run shows the opposite
            // state; with no view, the flag stays unchanged.
            owner.stateChangedFlag = !owner.stateChangedFlag;
        }
    }

    private final Audio83084 owner;
}
