/*
 * Each run shows or hides Audio83059's blinkView according to blinkOn and then flips the flag, so
 * repeated runs make the view blink.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable {
    final Audio83059 activity;


    BlinkVisibilityRunnable(Audio83059 activity) {
        this.activity = activity;
    }


    public void run() {

        if (this.activity.blinkView != null) {
            // INVISIBLE keeps the view's space, so the layout does not shift while blinking.
            if (this.activity.blinkOn) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }


            // Flipping after the set means true shows the view now and hides it on the next run;
            // with no blinkView the flag is not flipped.
            this.activity.blinkOn = (!this.activity.blinkOn ? true : false);
        }
    }
}
