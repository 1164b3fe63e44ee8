/*
 * Each run applies blinkVisible to the current-time label and then inverts it, so repeated runs
 * make the label blink; a missing label leaves the flag as it was.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83074BlinkRunnable implements Runnable {
    final Audio83074 activity;

    Audio83074BlinkRunnable(Audio83074 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
