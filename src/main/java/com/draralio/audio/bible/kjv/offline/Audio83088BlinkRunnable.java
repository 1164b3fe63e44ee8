/*
 * Makes the Audio83088 current-time view blink through its activeFlag. The flag's value decides
 * the visibility set on this run, and the flag is then flipped so the next run does the opposite.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/** Toggles the visibility of the current-time view on each run. */
final class Audio83088BlinkRunnable implements Runnable {

    final Audio83088 audio;

    Audio83088BlinkRunnable(Audio83088 activity) {
        this.audio = activity;
    }

    @Override
    public void run() {
        // A null view leaves both the view and the flag unchanged.
        if (audio.currentTimeView != null) {
            if (audio.activeFlag) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.activeFlag = !audio.activeFlag;
        }
    }
}
