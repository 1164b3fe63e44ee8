package com.draralio.audio.bible.kjv.offline;

import android.view.View;

/**
 * Each run flips the current time label between visible and invisible, so it blinks while the
 * player is paused.
 */
final class Audio83103BlinkRunnable implements Runnable {

    final Audio83103 activity;

    Audio83103BlinkRunnable(Audio83103 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setVisibility(activity.forceRefresh ? View.VISIBLE : View.INVISIBLE);
            activity.forceRefresh = !activity.forceRefresh;
        }
    }
}
