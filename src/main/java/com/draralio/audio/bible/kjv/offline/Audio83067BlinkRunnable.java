package com.draralio.audio.bible.kjv.offline;

import android.view.View;

// Anonymous: Runnable for Audio83067
final class Audio83067BlinkRunnable
        implements Runnable {

    final Audio83067 audio;


    Audio83067BlinkRunnable(
            final Audio83067 activity) {

        audio = activity;

    }  // Audio83067BlinkRunnable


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

}  // Audio83067BlinkRunnable
