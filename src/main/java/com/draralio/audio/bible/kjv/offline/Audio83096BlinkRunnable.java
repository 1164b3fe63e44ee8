/*
 * Toggles the current-time view each run, using the activity's autoPlayPending flag as the blink
 * phase; nothing happens while the view is null.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class Audio83096BlinkRunnable implements Runnable {
    
    final Audio83096 activity;

    Audio83096BlinkRunnable(Audio83096 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.autoPlayPending) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Flipping the flag makes the next run do the opposite of this one.
            activity.autoPlayPending = !activity.autoPlayPending;
        }
    }
}
