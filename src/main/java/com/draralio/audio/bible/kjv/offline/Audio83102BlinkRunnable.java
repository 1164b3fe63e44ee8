package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/**
 * Each run flips the current time label between visible and invisible, so it blinks while the
 * player is paused.
 */
final class Audio83102BlinkRunnable implements Runnable {

    final Audio83102 activity;

    Audio83102BlinkRunnable(Audio83102 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            activity.timeCurrentView.setVisibility(activity.autoplayPending ? View.VISIBLE : View.INVISIBLE);
            activity.autoplayPending = !activity.autoplayPending;
        }
    }
}
