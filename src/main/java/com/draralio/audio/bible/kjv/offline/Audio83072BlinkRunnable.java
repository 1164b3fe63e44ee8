/*
 * Alternates the time label's visibility on each run, using the activity's shared restoring flag
 * as the phase; it never reposts itself, so blinking needs repeated calls from outside.
 */
package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/**
 * Each run flips the time label between visible (0) and invisible (4) and toggles restoring.
 */
final class Audio83072BlinkRunnable implements Runnable {
    final Audio83072 activity;

    Audio83072BlinkRunnable(Audio83072 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Without a label, restoring stays unchanged, so the phase resumes later.
        if (activity.currentTimeView != null) {
            if (activity.restoring) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.restoring = !activity.restoring;
        }
    }
}
