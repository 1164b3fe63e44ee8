package com.draralio.audio.bible.kjv.offline;

final class BlinkVisibilityRunnable implements Runnable {
    final Audio83059 activity;


    BlinkVisibilityRunnable(Audio83059 paramAudio83059) {
        this.activity = paramAudio83059;
    }


    public void run() {

        if (this.activity.blinkView != null) {
            // 0 is VISIBLE and 4 is INVISIBLE. INVISIBLE keeps the view's space, so the layout
            // does not shift while blinking.
            if (this.activity.blinkOn) {
                this.activity.blinkView.setVisibility(0);
            } else {
                this.activity.blinkView.setVisibility(4);
            }


            // The phase flips on each run. With no blinkView it stays unchanged.
            this.activity.blinkOn = (!this.activity.blinkOn ? true : false);
        }
    }
}
