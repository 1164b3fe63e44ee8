/*
 * Scrolls the given scroll view to the activity's saved vertical offset with a horizontal offset
 * of zero; an offset of zero means the top.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {

    final Audio83097 activity;
    final ScrollView scrollView;

    ScrollToBottomRunnable(Audio83097 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
