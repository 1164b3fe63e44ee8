/*
 * Each run flips the elapsed-time view between shown and hidden, so posting it again and again
 * makes the label blink; the shared blinkVisible flag holds which state comes next.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83077BlinkRunnable implements Runnable {
    final Audio83077 activity;

    Audio83077BlinkRunnable(Audio83077 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Does nothing, and leaves the flag as it is, while the view is absent.
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
