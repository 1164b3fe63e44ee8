/*
 * Each run flips the current-time view between visible and invisible using the activity's flag, so
 * repeated runs make the time flash.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

final class ProgressTimerCallback implements Runnable {
    
    final Audio83097 activity;

    ProgressTimerCallback(Audio83097 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a time view the flag is not flipped.
        if (activity.currentTimeView != null) {
            if (activity.autoPlayPending) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Flipped after use: a true flag shows the view now and hides it on the next run.
            activity.autoPlayPending = !activity.autoPlayPending;
        }
    }
}
