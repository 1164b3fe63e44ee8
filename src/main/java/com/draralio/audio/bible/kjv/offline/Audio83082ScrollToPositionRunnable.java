/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, read when the runnable runs
 * rather than when it is built, with no horizontal offset.
 */
package com.draralio.audio.bible.kjv.offline;

import android.widget.ScrollView;

final class Audio83082ScrollToPositionRunnable implements Runnable {
    Audio83082ScrollToPositionRunnable(Audio83082 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }

    final Audio83082 activity;
    final ScrollView scrollView;
}
