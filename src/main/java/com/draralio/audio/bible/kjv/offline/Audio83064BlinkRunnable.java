/*
 * Toggles one step of a blink on the activity's blinkView each time it runs. It does not repost
 * itself, and it does nothing while blinkView is null.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83064BlinkRunnable implements Runnable {
    final Audio83064 activity;

    Audio83064BlinkRunnable(Audio83064 audio83064) {
        this.activity = audio83064;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }
            // blinkVisible holds the visibility that the next run applies, so it is flipped after
            // use: a true value shows the view now and leaves false for the next run.
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
