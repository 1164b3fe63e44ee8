/*
 * Posted to return the track-info scroll view to the saved vertical offset, reading
 * trackInfoScrollY when it runs rather than when it is created.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83073ScrollRunnable implements Runnable {
    final Audio83073 activity;
    final ScrollView scrollView;

    Audio83073ScrollRunnable(Audio83073 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
