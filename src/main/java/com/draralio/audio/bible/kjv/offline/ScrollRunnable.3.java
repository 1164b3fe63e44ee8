package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY; horizontal is always reset to 0.
 */
final class ScrollRunnable implements Runnable {
    final Audio83073 activity;
    final ScrollView scrollView;

    ScrollRunnable(Audio83073 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
