/*
 * Posted to a scroll view so that, when it runs after layout, it scrolls to the vertical offset
 * held in activity.trackInfoScrollY.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83057ScrollToPositionRunnable implements Runnable {
    final Audio83057 activity;
    final ScrollView scrollView;

    Audio83057ScrollToPositionRunnable(Audio83057 audio83057, ScrollView scrollview) {
        activity = audio83057;
        scrollView = scrollview;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
