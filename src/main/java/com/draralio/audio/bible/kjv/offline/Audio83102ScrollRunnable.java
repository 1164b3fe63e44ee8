/*
 * Scrolls a given ScrollView to the vertical offset held in the activity's trackInfoScrollY.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's saved vertical scroll offset.
 */
final class Audio83102ScrollRunnable implements Runnable {

    final Audio83102 activity;
    final ScrollView scrollView;

    Audio83102ScrollRunnable(Audio83102 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The offset is read at run time, not at construction, so later updates apply.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
