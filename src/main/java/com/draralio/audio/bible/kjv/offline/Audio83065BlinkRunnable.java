/*
 * Toggles one blink step on Audio83065's blinkView each time it runs. It does not repost itself
 * and is skipped while blinkView is null.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83065BlinkRunnable implements Runnable {
    final Audio83065 activity;

    Audio83065BlinkRunnable(Audio83065 activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }
            // Flipped after use, so the flag always names the visibility the following run will
            // apply.
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
