package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83080VisibilityToggleRunnable implements Runnable {
    private final Audio83080 audio;

    Audio83080VisibilityToggleRunnable(Audio83080 audio) {
        this.audio = audio;
    }

    /**
     * Each run shows or hides blinkView once and flips the flag, so repeated runs make it blink.
     * With a null view, the flag is left unchanged.
     */
    public final void run() {

        if (audio.blinkView != null) {
            // make the view visible or invisible based on alternating state
            if (audio.blinkVisible) {
                audio.blinkView.setVisibility(View.VISIBLE);
            }
            else {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }
            
            // alternate the state for the next run
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
