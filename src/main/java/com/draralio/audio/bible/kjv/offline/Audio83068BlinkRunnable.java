package com.draralio.audio.bible.kjv.offline;

import android.view.View;

// Anonymous: Runnable for Audio83068
final class Audio83068BlinkRunnable
        implements Runnable {

    final Audio83068 audio;


    Audio83068BlinkRunnable(
            final Audio83068 activity) {

        audio = activity;

    }  // Audio83068BlinkRunnable


    /**
     * Applies the current blinkOn value, then flips it, so each run shows the opposite of the
     * last. Does nothing while blinkView is null.
     */
    @Override
    public final void run() {

        // Set visibility
        if (audio.blinkView != null) {

            if (audio.blinkOn) {

                audio.blinkView.setVisibility(View.VISIBLE);

            }  // if
            else {

                audio.blinkView.setVisibility(View.INVISIBLE);

            }  // else

            audio.blinkOn = !audio.blinkOn;   // Toggle blink state

        }  // if

    }  // run

}  // Audio83068BlinkRunnable
